/*
 * Binds group chat members into rows that show the small avatar and a display name. The member's
 * remark is used when it has one, and the plain name otherwise.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.caifuquan.R;
import com.garmenia.xmpp.bean.XmppUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupMemberAdapter extends CommonAdapter<XmppUser>{

    public GroupMemberAdapter(Context context, List<XmppUser> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_mygroupchat;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, XmppUser item) {
        ImageView imageView = viewHolder.findViewById(R.id.civ_head);
        TextView tv_Name= viewHolder.findViewById(R.id.tv_name);

        // Loads the small avatar with the shared avatar display options.
        ImageLoader.getInstance().displayImage(item.getSmall_avatar(),imageView, ImageLoadOptions.getInstance().getAvatarOption());

        // An empty or null remark falls back to the name, so a remark always takes precedence when
        // present.
        if(!TextUtils.isEmpty(item.getRemark())){
            tv_Name.setText(item.getRemark());
        }else{
            tv_Name.setText(item.getName());
        }


    }
}
