/*
 * Shows industry types as an expandable list whose groups hold sub types, marking the sub type
 * whose code equals the current selection. Tapping a child makes it the selection and redraws.
 * About 200 ms later it posts a message carrying the sub type and its group's name on the default
 * EventBus, then closes the host screen if it is the industry type activity. Group and child views
 * reuse convertView through holder tags.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.mcc.IndustryType;
import com.garmenia.caifuquan.bean.mcc.SecondType;
import com.garmenia.caifuquan.ui.sellerrenzhen.ActivityIndustrytypeActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IndustryTypeAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<IndustryType> industryTypes;

    public IndustryTypeAdapter(Context context, List<IndustryType> industryTypes) {
        this.context = context;
        this.industryTypes = industryTypes;
    }

    @Override
    public int getGroupCount() {
        return industryTypes == null ? 0 : industryTypes.size();
    }

    /**
     * Returns 0 when the list or the group's sub type list is null, so such groups expand to
     * nothing.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count=0;
        if (industryTypes != null) {
            if (industryTypes.get(groupPosition).getSubtype() != null) {
                count=industryTypes.get(groupPosition).getSubtype().size();
            } else {
                count=0;
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return industryTypes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return industryTypes.get(groupPosition).getSubtype().get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds is false, so ids change whenever the list changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder parentHolder;
        if (convertView == null) {
            parentHolder = new ParentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_view, null);
            parentHolder.tv_title = convertView.findViewById(R.id.tv_title);
            convertView.setTag(parentHolder);
        } else {
            parentHolder = (ParentHolder) convertView.getTag();
        }
        parentHolder.tv_title.setText(industryTypes.get(groupPosition).getType());

        return convertView;
    }

    /**
     * Code of the selected sub type. Until it is set, no child shows as selected, because
     * equals(null) is false.
     */
    private String selectitem;

    public void setSelectitem(String selectitem) {
        this.selectitem = selectitem;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_view, null);
            childHolder.tv_content = convertView.findViewById(R.id.tv_content);
            childHolder.checkBox = convertView.findViewById(R.id.rb_select);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        childHolder.tv_content.setText(industryTypes.get(groupPosition).getSubtype().get(childPosition).getContent());
        // A row is marked selected by comparing codes, so two sub types sharing a code would both
        // show as selected.
        if (industryTypes.get(groupPosition).getSubtype().get(childPosition).getCode().equals(selectitem)) {
            childHolder.checkBox.setImageResource(R.mipmap.xuanzhong3);
        } else {
            childHolder.checkBox.setImageResource(R.mipmap.weixuanzhong2);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The selection is stored before the redraw so that the list shows the new mark
                // during the delay.
                selectitem = industryTypes.get(groupPosition).getSubtype().get(childPosition).getCode();
                notifyDataSetChanged();

                // publish the chosen sub type after a short delay so the selection is visible first
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Subscribers receive what = 1000, the sub type as obj, and the group's
                        // type name under the "type" key in the data bundle.
                        Message message = Message.obtain();
                        message.what = 1000;
                        message.obj = industryTypes.get(groupPosition).getSubtype().get(childPosition);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", industryTypes.get(groupPosition).getType());
                        message.setData(bundle);
                        EventBus.getDefault().post(message);

                        // The screen is closed only after the event has been posted, so
                        // subscribers see the message before the activity finishes.
                        if (context instanceof ActivityIndustrytypeActivity) {
                            ((ActivityIndustrytypeActivity) context).finish();
                        }
                    }
                }, 200);

            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    static class ParentHolder {
        private TextView tv_title;
    }

    static class ChildHolder {
        private TextView tv_content;
        private ImageView checkBox;
    }

}
