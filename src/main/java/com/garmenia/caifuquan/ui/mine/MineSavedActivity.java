/*
 * Lists the user's saved goods in a two-column grid and lets them be selected and deleted. Loading
 * starts on create and on pull-to-refresh, which resets to page 1 and posts the page number. The
 * activity's goodsCollects list is handed to the adapter when it is built; later loads clear or
 * append to that same list and then call notifyDataSetChanged. The title bar's right button and
 * the options menu item both call editable with the adapter's current check state, which flips
 * between browsing and edit mode. Deleting joins the cids of the checked positions with slashes
 * and posts them; on success the screen leaves edit mode and reloads from page 1.
 */
package com.garmenia.caifuquan.ui.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.Logger;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.RecyclerViewGridDivider;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.MineSaveGridAdapter;
import com.garmenia.caifuquan.bean.GoodsCollect;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 *--我的收藏
 */

public class MineSavedActivity extends BaseCommonAcitivty {

    private LinearLayout ll_empty;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Backing list for the grid; its indices are the positions looked up in adapter.getSelected()
     * when deleting.
     */
    private ArrayList<GoodsCollect> goodsCollects = new ArrayList<>();
    private MineSaveGridAdapter adapter;

    private RelativeLayout bottomLayout;
    private CheckBox checkBox;
    private TextView deleteText;

    /**
     * Sent as the "page" parameter; onRefresh resets it to 1, and only when it is 1 does loadData
     * clear the list before appending.
     */
    private int pageNo = 1;
    /**
     * Id given to the added menu item, matched in onOptionsItemSelected to tell it apart from
     * items the base class handles.
     */
    private int menuItemId = 10;
    /**
     * Set in onCreateOptionsMenu; editable() changes its title, so it needs the options menu to
     * exist first.
     */
    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setContentView(R.layout.activity_mine_saved);
        initTitleView();
        initView();
        // The spinner is shown first and the listener called directly to start the first load;
        // onFinish of that request hides the spinner again.
        refreshLayout.setRefreshing(true);
        onRefreshListener.onRefresh();
    }

    @Override
    protected void initView() {
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        deleteText = (TextView) findViewById(R.id.deleteText);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerViewGridDivider(2, DensityUtil.dipToPixels(this, 8), true));

        adapter = new MineSaveGridAdapter(this, goodsCollects);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(onRefreshListener);
        // deleteText reports to this activity as its click listener, and click() dispatches on the
        // view id.
        deleteText.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added with the title "编辑" (Edit); editable() swaps it to "取消" (Cancel) while items can
        // be checked.
        menuItem = menu.add(0, menuItemId, 0, "编辑");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == menuItemId) {
            // Passing the current state makes each tap flip the mode: true (checking on) turns it
            // off, false turns it on.
            editable(adapter.isCanCheck());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("我的收藏");
        }
        if (null != titleBarView)         {
            titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            titleBarView.setTitleText("我的收藏");
            titleBarView.setBtnRightText("编辑");
            titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   finish();
                }
            });
            titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editable(adapter.isCanCheck());
                }
            });
        }
    }

    /**
     * The argument is the mode that is on now, not the one wanted. true turns checking off, hides
     * the delete bar and restores "Edit"; false turns checking on, shows the bar and shows
     * "Cancel". The adapter is then notified so every item is rebound under the new mode.
     */
    private void editable(boolean editable) {

        if (editable) {
            adapter.setCanCheck(false);
            bottomLayout.setVisibility(View.GONE);
            menuItem.setTitle("编辑");
        } else {
            adapter.setCanCheck(true);
            bottomLayout.setVisibility(View.VISIBLE);
            menuItem.setTitle("取消");
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Select-all box: its checked state is passed straight to adapter.checkedAll, so unchecking it
     * clears every selection.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                adapter.checkedAll(true);
            } else {
                adapter.checkedAll(false);
            }
        }
    };

    /**
     * While items are checkable the refresh is dropped and only the spinner is cleared, so the
     * list and its selected positions stay as they are during editing.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            if (!adapter.isCanCheck()) {
                pageNo = 1;
                // Selections are held by position, so they are cleared before a reload that may
                // put different goods at those positions.
                adapter.checkedAll(false);
                loadData();
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.deleteText:
                deleteSaved();
                break;
        }
    }

    private void loadData() {
        List<Param> requestParams = new ArrayList<>();
        requestParams.add(new Param("page", String.valueOf(pageNo)));

        BcjmHttp.postAsyn(HttpUrls.mySavedListUrl, CommonHttpParams.getSortParams(requestParams), new ResultCallback<ResultBean<List<GoodsCollect>>>() {

            // Load errors show nothing to the user.
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ResultBean<List<GoodsCollect>> response) {
                try {
                    if (response != null) {
                        List<GoodsCollect> glist = response.getData();
                        // Page 1 replaces the list instead of appending to it, so a refresh does
                        // not duplicate goods already shown.
                        if (pageNo == 1) {
                            goodsCollects.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // A non-empty page is appended and the method returns, skipping the "no
                        // more data" path below.
                        if (glist != null && glist.size() > 0) {
                            goodsCollects.addAll(glist);
                            adapter.notifyDataSetChanged();
                            // The list now has items, so the empty view is hidden; returning here
                            // skips the toast below.
                            ll_empty.setVisibility(View.GONE);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the response is null, its data is null or empty, or handling threw.
                // Example: a refresh that returns [] has already cleared the list, so this shows
                // "没有更多数据" (no more data) and the empty view.
                ToastUtil.toasts(getApplicationContext(), "没有更多数据");
                if (goodsCollects == null || goodsCollects.size() == 0)
                    ll_empty.setVisibility(View.VISIBLE);
                else
                    ll_empty.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the spinner that onCreate or the pull gesture started.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void deleteSaved() {

        // Selection by list position; positions that were never set read as false.
        SparseBooleanArray array = adapter.getSelected();
        StringBuffer stringBuffer = new StringBuffer();
        // Example: positions 0 and 2 selected with cids 11, 12, 13 gives "11/13/", trimmed below
        // to "11/13".
        for (int i = 0; i < goodsCollects.size(); i++) {
            if (array.get(i)) {
                stringBuffer.append(goodsCollects.get(i).getCid());
                stringBuffer.append("/");
            }
        }

        int length = stringBuffer.length();
        // An empty buffer means nothing was selected, so no request is sent and the else branch
        // asks the user to choose items.
        if (length > 0) {
            // Removes the trailing slash left by the loop.
            stringBuffer.replace(length - 1, length, "");
            Logger.d(TAG, "cids====" + stringBuffer.toString());

            startProgressDialog();
            List<Param> requestParams = new ArrayList<>();
            requestParams.add(new Param("cids", stringBuffer.toString()));

            BcjmHttp.postAsyn(HttpUrls.deleteSavedUrl, CommonHttpParams.getSortParams(requestParams),
                    new ResultCallback<ResultBean<JsonObject>>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            ToastUtil.toasts(getApplicationContext(), "删除失败：" + e.getMessage());
                        }

                        @Override
                        public void onResponse(ResultBean<JsonObject> response) {
                            try {
                                if (response != null) {
                                    JsonObject jsonObject = response.getData();
                                    if (jsonObject != null) {
                                        // A missing "success" field makes getAsInt throw; the
                                        // catch then falls through to the failure toast.
                                        int success = jsonObject.get("success").getAsInt();
                                        if (success == 1) {
                                            ToastUtil.toastL(getApplicationContext(), "删除成功");
                                            // Edit mode must be left before refreshing, because
                                            // onRefresh ignores refreshes while items are
                                            // checkable. The delete bar is only visible in edit
                                            // mode, so this call turns checking off.
                                            editable(adapter.isCanCheck());
                                            refreshLayout.setRefreshing(true);
                                            onRefreshListener.onRefresh();
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached for a null response, null data, a success value other than
                            // 1, or a parse exception.
                            ToastUtil.toastL(getApplicationContext(), "删除失败");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Closes the progress dialog opened before the delete request.
                            dismissProgressDialog();
                        }
                    });

        } else {
            ToastUtil.toastL(getApplicationContext(), "请选择要删除的收藏");
        }
    }
}
