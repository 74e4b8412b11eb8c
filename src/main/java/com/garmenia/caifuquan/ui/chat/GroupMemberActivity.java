/*
 * Reads the member list from the intent and hands it to a GroupMemberAdapter on the ListView. The
 * toolbar is enabled before initTitleView runs, so the isShowToolBar check there passes and the
 * title is set. The screen has no click handling.
 */
package com.garmenia.caifuquan.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.GroupMemberAdapter;
import com.garmenia.xmpp.bean.XmppUser;

import java.util.ArrayList;

/**
 * 群发成员: the members of a broadcast group, passed by GroupChatActivity as the extra "members".
 */
public class GroupMemberActivity extends BaseCommonAcitivty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_group_member);
        initTitleView();
        initView();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        // Unchecked cast: the extra must be an ArrayList of XmppUser, and a missing extra gives
        // null to the adapter.
        ArrayList<XmppUser> members = (ArrayList<XmppUser>) getIntent().getSerializableExtra("members");
        ((ListView) findViewById(R.id.lv_member)).setAdapter(new GroupMemberAdapter(this, members));
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("群发成员");
        }
    }

    @Override
    protected void click(View view) {
    }
}
