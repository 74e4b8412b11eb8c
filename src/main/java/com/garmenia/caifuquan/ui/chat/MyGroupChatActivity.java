/*
 * Lists the user's saved group sends and creates new ones from contacts picked in
 * SetGrouChatPersonActivity. Half a second after the views are bound, MyTask reads the saved
 * groups and their members from SQLite off the main thread and appends them to groups. The add
 * menu item opens the picker, which posts an EventBus Message with what 1015. handleUIEvent turns
 * those contacts into a Group, stores it and appends it. A tap opens GroupChatActivity for a
 * group, and a confirmed long press deletes that group's chat and stored group.
 */
package com.garmenia.caifuquan.ui.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ThreadUtils;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.MyGroupChatAdapter;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.caifuquan.utils.pinyin.SortModel;
import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.XmppUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的群发页面
 */
public class MyGroupChatActivity extends BaseCommonAcitivty {



    private ListView listView;
    private ArrayList<Group> groups = new ArrayList<Group>();
    private MyGroupChatAdapter adapter;

    private boolean isFirst = true;
    private LinearLayout ll_empty;
    private ProgressBar progressBar;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; it is
     * used only to delay the first load.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_mygroupchat);
        initTitleView();
        initView();
        // Registered after the views and adapter exist, because handleUIEvent uses them; the
        // registration lasts until onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void initView() {

        listView = (ListView) findViewById(R.id.lv_chatGroup);
        ll_empty =  (LinearLayout) findViewById(R.id.ll_empty);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);

        adapter = new MyGroupChatAdapter(this, groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupChatActivity.IntentTo(MyGroupChatActivity.this, groups.get(position));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Nothing is deleted unless the dialog's confirm button is pressed; position is
                // the row that was long-pressed when the dialog opened.
                DialogUtil.showConfirmDialog(MyGroupChatActivity.this, "是否要删除这条群发回话？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chat history is deleted by jid, so a UserBean whose uid is the group's
                        // gid is built only to obtain that jid. The stored group is deleted by
                        // groupId. Both deletes run on the main thread before the row leaves the
                        // list.
                        UserBean userBean = new UserBean();
                        userBean.setUid(groups.get(position).getGid());
                        SQLiteDBService.getInstence().deleteChatByUserId(userBean.getJid());
                        SQLiteDBService.getInstence().deleteMyGroupBygroupId(groups.get(position).getGroupId());
                        groups.remove(position);
                        adapter.notifyDataSetChanged();
                        // Removing the last group shows the empty view again; handleUIEvent hides
                        // it when a group is added.
                        if (groups.size() == 0) {
                            ll_empty.setVisibility(View.VISIBLE);
                        }

                    }
                });
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });

        // The task is executed from a Runnable that the main-thread handler runs 500 ms later, and
        // execute must be called on the main thread. An AsyncTask runs only once, and this one is
        // started only here.
        final MyTask myTask = new MyTask();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myTask.execute();
            }
        }, 500);
        Logger.d("lx", "启动完成");


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.suggest, menu);
        // The first item of the suggest menu is retitled "添加群发"; onOptionsItemSelected opens the
        // picker for the item with id menu_submit.
        menu.getItem(0).setTitle("添加群发");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread. The picker posts from
     * its button click, so the list and views here change on the main thread.
     */
    @Subscribe
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            default:
                break;
            // contacts selected in SetGrouChatPersonActivity
            case 1015:

                // Unchecked cast of the picker adapter's getSelectedMode result. The picker posts
                // it only when it holds at least one contact.
                List<SortModel> sortModels = (List<SortModel>) msg.obj;
                final Group group = new Group();
                String uid = MyApplication.getApplication().getUid();

                // Group ids come from a per-user counter in preferences that starts at 0 and drops
                // by one for each new group. The first group gets id "-1", the next "-2", and so
                // on. The member list is saved under the same id, and the counter is then stored
                // as that value.
                final int groupNum = PreferenceUtils.getPrefInt(this, "groupNum_" + uid, 0);
                group.setGroupId("" + (groupNum - 1));
                String name = "";
                List<String> names = new ArrayList<String>(3);
                final ArrayList<UserBean> userList = new ArrayList<UserBean>();
                ArrayList<XmppUser> xmppUsers = new ArrayList<XmppUser>();
                for (int i = 0; i < sortModels.size(); i++) {
                    SortModel sortModel = sortModels.get(i);
                    // The display name is the remark, or else the name. A contact with neither
                    // adds no name here but is still added as a member below.
                    if (!TextUtils.isEmpty(sortModel.getRemark())){
                        names.add(sortModel.getRemark());
                    }else if (!TextUtils.isEmpty(sortModel.getName())){
                        names.add(sortModel.getName());
                    }

                    // Copies the avatar values into the underscore-named fields, and sets nick to
                    // the remark or else the name, so each member carries them when stored and
                    // shown.
                    sortModel.setSmall_avatar(sortModel.getSmallavatar());
                    sortModel.setLarge_avatar(sortModel.getLargeavatar());
                    if (!TextUtils.isEmpty(sortModel.getRemark())){
                        sortModel.setNick(sortModel.getRemark());
                    }
                    else {
                        sortModel.setNick(sortModel.getName());
                    }

                    userList.add(sortModel);
                    xmppUsers.add(sortModel);
                }
                // The title joins at most three names with "、" and appends "..." when more remain.
                // For [A, B, C, D], size is 3 and the title is "A、B、C...". For [A] it is "A", and
                // with no names it is empty.
                int size = 3;
                if (names.size() < 3) {
                    size = names.size();
                }
                for (int i = 0; i < size; i++) {
                    String suffex;
                    if (i == size - 1){
                        suffex = "";
                    }else {
                        suffex = "、";
                    }
                    name = name + names.get(i)+suffex;
                }
                if (size < names.size()) {
                    name = name + "...";
                }
                group.setName(name);
                group.setMembers(xmppUsers);
                group.setLeader(MyApplication.getApplication().getUserBean());
                // Group and members are written to SQLite on a background thread, while the
                // counter and the in-memory list are updated at once. The new row is therefore
                // shown before the write finishes.
                ThreadUtils.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDBService.getInstence().saveMyGroup(group);
                        SQLiteDBService.getInstence().saveGroupMemberList("" + (groupNum - 1), userList);
                    }
                });
                PreferenceUtils.setPrefInt(this, "groupNum_" + uid, groupNum - 1);
                if (groups == null) {
                    groups = new ArrayList<Group>();
                }
                groups.add(group);
                adapter.setDatas(groups);
                adapter.notifyDataSetChanged();
                if (ll_empty.getVisibility() == View.VISIBLE){
                    ll_empty.setVisibility(View.GONE);
                }

                break;

        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }
    @SuppressWarnings("unchecked")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_submit:
                Intent intent = new Intent(this, SetGrouChatPersonActivity.class);
                startActivity(intent);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("我的群发");

        }

    }

    @Override
    protected void click(View view) {
    }

    private class MyTask extends AsyncTask<Void, Void, Void> {

        /**
         * The saved groups, read in the background and added to the adapter's list on the main
         * thread, in onPostExecute.
         */
        private List<Group> groupList;

        @Override
        protected Void doInBackground(Void... params) {
            Logger.d("lx", Thread.currentThread().getName());
            // Every saved group gets a fresh member list, which is empty when none are saved.
            // The list the adapter shows is not touched here.
            groupList = SQLiteDBService.getInstence().getMyGroupList();

            if (groupList != null && groupList.size() > 0) {
                for (int i = 0; i < groupList.size(); i++) {
                    // Members are read by groupId, the same id under which handleUIEvent saves a
                    // new group's member list.
                    List<UserBean> userBeen = SQLiteDBService.getInstence().getGroupMemberList(groupList.get(i).getGroupId());
                    ArrayList<XmppUser> userBeanList = new ArrayList<XmppUser>();
                    if (userBeen != null && userBeen.size() > 0) {
                        for (int j = 0; j < userBeen.size(); j++) {
                            userBeanList.add(userBeen.get(j));
                        }
                    }
                    groupList.get(i).setMembers(userBeanList);

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the main thread after loading. Saved groups are appended to the list the
            // adapter already shows. The progress bar always hides, and the empty view shows only
            // when nothing loaded.
            if (groupList != null && groupList.size() > 0) {
                groups.addAll(groupList);
            }
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            if (groups == null || groups.size() == 0) {
                ll_empty.setVisibility(View.VISIBLE);
            }
        }
    }
}
