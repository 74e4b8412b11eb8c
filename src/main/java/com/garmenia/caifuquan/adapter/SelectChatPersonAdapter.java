/*
 * Shows a list of contacts, each with a name, round avatar and check box, and tracks which rows
 * the user has ticked. The selection lives in selectedMode. The row click listener, the select-all
 * call and the clear call all change it, and bindView reads it back to restore check marks on
 * recycled rows.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.view.CircleImageView;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.utils.pinyin.SortModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectChatPersonAdapter extends CommonAdapter<SortModel> {

    /**
     * Holds the ticked items, matched by equals. getSelectedMode hands out this same list object,
     * so changes the caller makes to it also change what the adapter shows as ticked.
     */
    private List<SortModel> selectedMode = new ArrayList<SortModel>();

    public SelectChatPersonAdapter(Context context,List<SortModel> datas) {
        super(context, datas);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selectchatperson;
    }

    public void setAllSelected(){
        selectedMode.clear();
        // Puts every item currently in the data list into the selection, then redraws so each
        // visible box shows as ticked.
        selectedMode.addAll(getDatas());
        notifyDataSetChanged();
    }
    public void setSetAllNoSelect(){
        selectedMode.clear();
        notifyDataSetChanged();
    }
    public List<SortModel> getSelectedMode(){
        return selectedMode;
    }
    @Override
    public void bindView(ViewHolder viewHolder, int position, final SortModel item) {
        TextView tv_name = viewHolder.findViewById(R.id.tv_name);
        CircleImageView civ_head = viewHolder.findViewById(R.id.civ_head);
        final CheckBox cb_select = viewHolder.findViewById(R.id.cb_select);
        // A non-empty remark is shown in place of the name.
        if(!TextUtils.isEmpty(item.getRemark())){
            tv_name.setText(item.getRemark());
        }else{
            tv_name.setText(item.getName());
        }
        // Cleared first because row views are recycled; without this a row could keep the tick of
        // the item it showed before.
        cb_select.setChecked(false);
        for(int i=0;i<selectedMode.size();i++){
            if(selectedMode.get(i).equals(item)){
                cb_select.setChecked(true);
            }

        }
        ImageLoader.getInstance().displayImage(item.getSmallavatar(), civ_head, ImageLoadOptions.getInstance().getAvatarOption());
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The whole row acts as the toggle, and the box's new state decides whether the
                // item is added or removed. The contains checks keep the list free of duplicates.
                // No redraw is needed here because this row's box was already set directly.
                cb_select.setChecked(!cb_select.isChecked());
                if(cb_select.isChecked()){
                    if(!selectedMode.contains(item)){
                        selectedMode.add(item);
                    }

                }else{
                    if(selectedMode.contains(item)){
                        selectedMode.remove(item);
                    }
                }

            }
        });
    }


}
