/*
 * Lets the user pick contacts for a new group send and hands them to MyGroupChatActivity.
 * getSubUser fills the contact list from the server, first with an empty keyword and then again on
 * every change or submit of the search text. The select-all checkbox marks or clears every row
 * through the adapter. The confirm button posts the selected contacts as an EventBus Message with
 * what 1015 and closes the screen, or shows a toast when nothing is selected. getData is a
 * separate paged loader for another endpoint that appends each page.
 */
package com.garmenia.caifuquan.ui.chat;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.Logger;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.SelectChatPersonAdapter;
import com.garmenia.caifuquan.utils.pinyin.SortModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置群发对象
 */
public class SetGrouChatPersonActivity extends BaseCommonAcitivty {

    private SearchView searchView;
    private Button btn_Sure;
    private CheckBox rb_All;
    private ListView autoLoadListView;
    /**
     * Both loaders clear and refill this list in place rather than replacing it, because it is the
     * list handed to the adapter, and then notify the adapter.
     */
    private List<SortModel> mDatas = new ArrayList<>();
    private SelectChatPersonAdapter adapter;
    /**
     * Next page for getData; it starts at 1 and advances only after a page that brought items.
     */
    private int mPage = 1;
    private LinearLayout ll_empty;

    /**
     * Keyword sent by getSubUser; it stays empty until the search text changes.
     */
    private String searchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_setgroupchatperson);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        searchView = (SearchView) findViewById(R.id.searchView);
        // The SearchView's inner text field is looked up by its id name in the app package. If the
        // lookup finds nothing, mEdit is null and the styling is skipped.
        int editViewId = getResources().getIdentifier("search_src_text", "id" ,getPackageName());
        final SearchView.SearchAutoComplete mEdit = (SearchView.SearchAutoComplete)searchView.findViewById(editViewId);
        if(mEdit != null){
            mEdit.setBackgroundResource(R.drawable.white_shape_search);
            mEdit.setHintTextColor(getResources().getColor(R.color.color_a0a0a0));
            mEdit.setTextColor(getResources().getColor(R.color.color_323232));
            mEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            mEdit.setHint("搜索昵称或备注");
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each callback stores the text and sends a new request, so every keystroke sends
                // one. Each successful response replaces the list, so the response that arrives
                // last decides what is shown. Returning false leaves SearchView's default handling
                // in place.
                searchKey = query;
                getSubUser();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchKey = newText;
                getSubUser();
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search field when the collapsed view is tapped.
                searchView.setIconified(false);
            }
        });

        rb_All = (CheckBox) findViewById(R.id.rb_All);
        btn_Sure = (Button) findViewById(R.id.btn_Sure);
        autoLoadListView = (ListView) findViewById(R.id.listView);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);

        autoLoadListView.setDivider(getResources().getDrawable(R.color.color_e1e1e1));
        // A divider of 0.5 dp, converted to pixels.
        autoLoadListView.setDividerHeight(DensityUtil.getInstance(this).dip2px(0.5f));
        adapter = new SelectChatPersonAdapter(this, mDatas);
        autoLoadListView.setAdapter(adapter);
        // The activity itself is the listener; the button is matched by its id in click.
        btn_Sure.setOnClickListener(this);
        rb_All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    adapter.setAllSelected();
                }else {
                    adapter.setSetAllNoSelect();
                }
            }
        });
        // First load, sent with the empty keyword.
        getSubUser();

    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("设置群发对象");

        }
    }

    @Override
    protected void click(View view) {

        switch (view.getId()) {
            case R.id.btn_Sure:
                // getSelectedMode is called twice, once to test for a selection and once for the
                // payload. The post happens before finish, so MyGroupChatActivity, registered with
                // EventBus until it is destroyed, receives the contacts.
                if (adapter.getSelectedMode().size() > 0) {
                    Message message = Message.obtain();
                    // handled by MyGroupChatActivity.handleUIEvent
                    message.what = 1015;
                    message.obj = adapter.getSelectedMode();
                    EventBus.getDefault().post(message);
                    finish();
                }else {
                    ToastUtil.toasts(this, "你还没选择任何小宝");
                }
                break;
            default:
                break;
        }


    }

    /**
     * 搜索关注用户
     */
    private void getSubUser() {
        // Sends the keyword as a GET parameter through getSortParams. Only a response with result
        // 1 changes the screen. Non-empty data replaces the list and hides the empty view, while
        // null or empty data clears it and shows the empty view. Any other result leaves the list
        // unchanged, request errors are only logged, and an exception while applying a response is
        // caught and printed.
        List<Param> params = new ArrayList<>();
        params.add(new Param("keyword", searchKey));
        HttpUtils.getAsyn(HttpUrls.allSubUser,
                CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<SortModel>>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Logger.d(TAG, e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<List<SortModel>> response) {
                        try {
                            if (response != null && response.getResult() == 1) {
                                List<SortModel> models = response.getData();
                                if (models != null &&models.size()>0) {
                                    if (ll_empty.getVisibility() == View.VISIBLE) {
                                        ll_empty.setVisibility(View.GONE);
                                    }
                                    mDatas.clear();
                                    mDatas.addAll(models);
                                    adapter.notifyDataSetChanged();
                                }else {
                                        mDatas.clear();
                                        adapter.notifyDataSetChanged();
                                        if (ll_empty.getVisibility() != View.VISIBLE) {
                                            ll_empty.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * POSTs the current mPage to the subUser endpoint. The data must be an object with a "list"
     * array, which Gson parses into SortModel items. Page 1 clears the list first and later pages
     * append. mPage advances only when a page brings items, so an empty page changes nothing. A
     * missing "list" or a failed response shows a toast, using the server's error message when the
     * response carries one.
     */
    private void getData() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("page", "" + mPage));
        HttpUtils.postAsyn(HttpUrls.subUser, CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<JsonObject>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toasts(SetGrouChatPersonActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        if (response != null && response.getResult() == 1) {
                            if (response.getData() != null && response.getData().has("list")) {
                                JsonElement jsonElement = response.getData().get("list");
                                List<SortModel> list = new Gson().fromJson(jsonElement,
                                        new TypeToken<List<SortModel>>() {
                                        }.getType());
                                if (list != null && list.size() > 0) {
                                    if (mPage == 1)
                                        mDatas.clear();
                                    mDatas.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    mPage++;
                                }
                            } else {
                                ToastUtil.toasts(SetGrouChatPersonActivity.this, "获取数据失败");
                            }
                        } else if (response != null && response.getError() != null) {
                            ToastUtil.toasts(SetGrouChatPersonActivity.this, response.getError().getMsg());
                        } else {
                            ToastUtil.toasts(SetGrouChatPersonActivity.this, "获取数据失败");
                        }
                    }
                });
    }
}
