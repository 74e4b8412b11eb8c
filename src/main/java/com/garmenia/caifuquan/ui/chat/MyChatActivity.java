/*
 * initView starts two requests, getParentUser and getSubUsers. Each success calls showRows, which
 * rebuilds rows as the parent followed by the contacts and recounts each row's unread messages
 * from the local database by jid. The replies may come in either order, so rows shows whatever has
 * arrived. Only after the contacts load is the total saved and message 1017 posted. onResume and
 * remark event 1016 run showRows again.
 */
package com.garmenia.caifuquan.ui.chat;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.constants.SPConstants;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.MyChatAdapter;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.caifuquan.utils.pinyin.PinyinComparator;
import com.garmenia.caifuquan.utils.pinyin.SortModel;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

/**
 * 我的聊天: the header (my referrer "大宝", and the broadcast entry) and the users I referred, sorted by
 * letter, each with the count of its unread messages. The total is kept for the home and mine badges.
 */
public class MyChatActivity extends BaseCommonAcitivty {

    /** The referrer; an empty model (no uid) when there is none. It backs the adapter's header. */
    private SortModel parent = new SortModel();
    /**
     * contacts holds the sorted server list; rows is the adapter's list, rebuilt from parent and
     * contacts each time.
     */
    private final List<SortModel> contacts = new ArrayList<>();
    private final List<SortModel> rows = new ArrayList<>();
    private MyChatAdapter adapter;
    /**
     * Stays false until the first successful contacts reply, so a total counting only the parent
     * is never stored.
     */
    private boolean contactsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_mychat);
        initTitleView();
        initView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_mychat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same rows list, so clearing and refilling it and then calling
        // notifyDataSetChanged updates the screen.
        adapter = new MyChatAdapter(this, rows);
        recyclerView.setAdapter(adapter);
        getParentUser();
        getSubUsers();
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("我的聊天");
        }
    }

    /** Unread marks change while a chat is open, so they are counted again on every return. */
    @Override
    protected void onResume() {
        super.onResume();
        showRows();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void click(View view) {
    }

    private void getParentUser() {
        HttpUtils.postAsyn(HttpUrls.getParentUser, CommonHttpParams.getSortParams(new ArrayList<Param>()),
                new ResultCallback<ResultBean<SortModel>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toasts(MyChatActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<SortModel> response) {
                        if (response != null && response.getResult() == 1) {
                            // Success with null data resets parent to an empty model, whose empty
                            // uid makes its count 0.
                            parent = response.getData() != null ? response.getData() : new SortModel();
                            showRows();
                        } else if (response != null && response.getError() != null) {
                            ToastUtil.toasts(MyChatActivity.this, response.getError().getMsg());
                        }
                    }
                });
    }

    private void getSubUsers() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("keyword", ""));
        HttpUtils.getAsyn(HttpUrls.allSubUser, CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<List<SortModel>>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toasts(MyChatActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<List<SortModel>> response) {
                        if (response != null && response.getResult() == 1) {
                            contacts.clear();
                            if (response.getData() != null) {
                                contacts.addAll(response.getData());
                            }
                            // Sorted before showRows so rows come out in letter order.
                            Collections.sort(contacts, new PinyinComparator());
                            contactsLoaded = true;
                            showRows();
                        } else if (response != null && response.getError() != null) {
                            ToastUtil.toasts(MyChatActivity.this, response.getError().getMsg());
                        }
                    }
                });
    }

    /** Rebuilds the rows with their unread counts; once the contacts are in, stores the total and tells the badges. */
    private void showRows() {
        rows.clear();
        rows.add(parent);
        rows.addAll(contacts);
        int total = 0;
        for (SortModel row : rows) {
            // Rows without a uid skip the database. Example: the parent has 2 unread and the
            // contacts have 1 and 0, so total is 3.
            row.setHasNewMessage(TextUtils.isEmpty(row.getUid()) ? 0
                    : SQLiteDBService.getInstence().getUnreadCount(row.getJid()));
            total += row.getHasNewMessage();
        }
        adapter.notifyDataSetChanged();
        if (contactsLoaded) {
            // The key is prefixed with the current uid, so each account keeps its own count.
            PreferenceUtils.setPrefInt(this, MyApplication.getApplication().getUid() + SPConstants.NOT_READ_MSG, total);
            Message message = Message.obtain();
            message.what = 1017;
            EventBus.getDefault().post(message);
        }
    }

    /** 1016: PersonalmessageActivity changed the remark of a user. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(Message msg) {
        // Other what values and other obj types are ignored.
        if (msg.what == 1016 && msg.obj instanceof UserBean) {
            UserBean user = (UserBean) msg.obj;
            for (SortModel row : rows) {
                // rows holds the very objects in parent and contacts, so setRemark reaches them,
                // and the re-sort then sees the new remark.
                if (!TextUtils.isEmpty(row.getUid()) && row.getUid().equals(user.getUid())) {
                    row.setRemark(user.getRemark());
                }
            }
            Collections.sort(contacts, new PinyinComparator());
            showRows();
        }
    }
}
