/*
 * Shows a two-pane category browser: a vertical list of parent categories beside a three-column
 * grid of their subcategories. initView wires both adapters to fragment-owned lists, then starts
 * the first refresh. onRefresh loads parents through getData, which picks a selection and calls
 * getSubData with that parent's id; tapping a parent calls getSubData again, and tapping a grid
 * cell opens GoodsListActivity. The lists are shared with the adapters, so they are changed in
 * place and followed by notifyDataSetChanged. The refresh spinner is stopped by getData on its
 * failure paths, and otherwise by getSubData's onFinish.
 */
package com.garmenia.caifuquan.ui.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.CategoryListAdapter;
import com.garmenia.caifuquan.adapter.CategorySubListAdapter;
import com.garmenia.caifuquan.bean.Category;
import com.garmenia.caifuquan.ui.goods.GoodsListActivity;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ClassifyFragment extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Parent categories. The same instance is handed to CategoryListAdapter, so it is cleared and
     * refilled, never reassigned.
     */
    private List<Category> list = new ArrayList<>();
    /**
     * Flattened grid rows: for each group, an optional header Category with flag 1, followed by
     * that group's children.
     */
    private List<Category> subList = new ArrayList<>();

    private RecyclerView rv_First;
    private RecyclerView rv_Second;
    private CategoryListAdapter adapter;
    private CategorySubListAdapter subAdapter;

    private RefreshLayout refreshLayout;
    private TextView tv_empty;
    /**
     * Index of the highlighted parent. onRefresh passes it to getData, so a pull-to-refresh
     * reloads the children of the same parent.
     */
    private int selectPosition = 0;

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classify;
    }

    @Override
    protected void initView() {
        tv_empty = baseView.findViewById(R.id.tv_empty);
        rv_First = baseView.findViewById(R.id.rv_First);
        rv_Second = baseView.findViewById(R.id.rv_Second);
        refreshLayout = baseView.findViewById(R.id.refreshLayout);
        rv_First.setHasFixedSize(true);
        rv_First.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CategoryListAdapter(list);
        rv_First.setAdapter(adapter);

        rv_Second.setHasFixedSize(true);
        // Three subcategory cells per grid row; group headers are ordinary items in subList.
        rv_Second.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        subAdapter = new CategorySubListAdapter(subList);
        rv_Second.setAdapter(subAdapter);

        adapter.setOnItemClickListener(new CategoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Category category,int posotion) {
                // Moves the highlight and rebuilds every row, then fetches only this parent's
                // children; the parent list itself is not refetched.
                selectPosition = posotion;
                adapter.setSelect(posotion);
                adapter.notifyDataSetChanged();
                getSubData(category.getId());
            }
        });
        subAdapter.setOnItemClickListener(new CategorySubListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                // The goods list is opened with the category's name and code, not its id.
                GoodsListActivity.startActivity(getContext(), category.getName(),category.getCode());
            }
        });

        refreshLayout.setOnRefreshListener(this);
        // The first load calls onRefresh directly rather than through a pull, so the spinner is
        // shown by hand here.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void click(View view) {

    }

    @Override
    public void onRefresh() {
        getData(selectPosition);
    }

    /**
     * 一级类目数据
     *
     * @param position
     */
    private void getData(final int position) {
        // The request carries no parameters of its own beyond what getSortParams supplies.
        List<Param> params = new ArrayList<>();
        HttpUtils.postAsyn(HttpUrls.cateGoryList, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<Category>>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());
                // No child request follows a failure here, so the spinner must be stopped in this
                // method.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(ResultBean<List<Category>> response) {
                try {
                    // Any result other than 1 is a failure; the server's message is shown when
                    // present, otherwise a generic text.
                    if (response == null || response.getResult() != 1) {
                        if (response != null && response.getError() != null)
                            ToastUtil.toasts(getContext(), response.getError().getMsg());
                        else
                            ToastUtil.toasts(getContext(), "获取数据失败");
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    // An empty parent list keeps the previous parents and grid unchanged and only
                    // ends the refresh.
                    if (response.getData() == null || response.getData().size() <= 0) {
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    list.clear();
                    list.addAll(response.getData());
                    // The selection is applied only after the list has been replaced, so a failed
                    // or empty response keeps the old list and old selection. A remembered
                    // selection past the end of a shorter list falls back to the first parent.
                    int selectPosition = position < list.size() ? position : 0;
                    adapter.setSelect(selectPosition);
                    ClassifyFragment.this.selectPosition = selectPosition;
                    adapter.notifyDataSetChanged();

                    // list was just filled from this same response, so the two sizes match. For
                    // example, a remembered position of 5 with 3 new parents becomes 0, and the
                    // children of the first parent are loaded.
                    if (selectPosition >= 0 && selectPosition < response.getData().size()) {
                        getSubData(response.getData().get(selectPosition).getId());
                    }
                } catch (Exception e) {
                    // getSubData may not have been reached, so its onFinish cannot be relied on to
                    // stop the spinner.
                    refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 二级类目
     *
     * @param pid
     */
    private void getSubData(String pid) {

        List<Param> params = new ArrayList<>();
        // With an empty or null pid, the request is sent without a pid parameter.
        if (!TextUtils.isEmpty(pid)) {
            params.add(new Param("pid", pid));
        }
        HttpUtils.postAsyn(HttpUrls.subCateGoryList, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<Category>>>() {


            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());
                // Clears the grid so the previous parent's children are not left under a newly
                // selected parent; the empty text is not changed on this path.
                subList.clear();
                subAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the spinner here, so a refresh spins until the child request completes, not
                // just the parent request.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(ResultBean<List<Category>> response) {
                try {
                    if (response == null || response.getResult() != 1) {
                        subList.clear();
                        subAdapter.notifyDataSetChanged();
                        if (response != null && response.getError() != null)
                            ToastUtil.toasts(getContext(), response.getError().getMsg());
                        else
                            ToastUtil.toasts(getContext(), "获取数据失败");

                        return;
                    }
                    if (response.getData() == null || response.getData().size() <= 0) {
                        // An empty child list shows the empty text and clears the grid.
                        if (tv_empty.getVisibility() != View.VISIBLE)
                            tv_empty.setVisibility(View.VISIBLE);
                        subList.clear();
                        subAdapter.notifyDataSetChanged();
                        return;
                    }
                    subList.clear();
                    // Groups with no children are dropped entirely, header included. A header is
                    // added only when the group has a name. For example, A{x,y}, B{}, and an
                    // unnamed group {z} become [A header, x, y, z].
                    for (int i = 0; i < response.getData().size(); i++) {
                        if (response.getData().get(i).getSub_list() != null && response.getData().get(i).getSub_list().size() > 0) {
                            if (!TextUtils.isEmpty(response.getData().get(i).getName())) {
                                Category c = new Category();
                                c.setName(response.getData().get(i).getName());
                                c.setFlag(1);
                                subList.add(c);
                            }
                            subList.addAll(response.getData().get(i).getSub_list());
                        }
                    }
                    // The empty text is decided after flattening, because a non-empty response
                    // whose groups all lack children still yields an empty grid.
                    if (subList.size() > 0) {
                        if (tv_empty.getVisibility() == View.VISIBLE)
                            tv_empty.setVisibility(View.GONE);
                    } else {
                        if (tv_empty.getVisibility() != View.VISIBLE)
                            tv_empty.setVisibility(View.VISIBLE);
                    }
                    subAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
