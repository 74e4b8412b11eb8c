/*
 * Shows a paged list of nearby sellers and sends the device location when one is cached. initView
 * either starts locating through initGPS when no location is cached, or starts a refresh at once.
 * A good location fix stores the location in MyApplication, uploads it and triggers the same
 * refresh. A refresh resets pageNo to 1 and raises refreshes, a load-more raises pageNo, and both
 * go through getDatas, whose reply fills nearBeens (clearing it for page 1) and calls onLoad to
 * redraw and show the empty state. The refresh counter lets getDatas drop replies for a list that
 * a later refresh has already replaced.
 */
package com.garmenia.caifuquan.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.Logger;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.DividerItemDecoration;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.abase.views.recycler.AutoLoadRecyclerView;
import com.garmenia.amap.LocationUtil;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.NearListAdapter;
import com.garmenia.caifuquan.bean.NearBean;
import com.garmenia.caifuquan.ui.seller.SellerSearchActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class NearFragment extends BaseCommonFragment {
    private TextView tv_search;
    private RefreshLayout refreshLayout;
    private AutoLoadRecyclerView recyclerView;
    private CircleProgressBar circleProgressBar;

    /**
     * The adapter is built on this same list, so rows change by editing it in place and calling
     * notifyDataSetChanged in onLoad.
     */
    private ArrayList<NearBean> nearBeens;

    private NearListAdapter adapter;

    /**
     * The page the next request asks for: 1 after a refresh, raised by one on each load-more and
     * lowered again when that request fails.
     */
    private int pageNo = 1;

    /** Counts the refreshes, so that the reply to a request sent before the latest one is dropped. */
    private int refreshes;

    private LinearLayout ll_empty;
    private TextView tv_empty;

    private LocationUtil locationUtil;//定位服务类

    @Override
    protected void initView() {
        tv_search = baseView.findViewById(R.id.tv_search);
        refreshLayout = baseView.findViewById(R.id.refreshLayout);
        recyclerView = baseView.findViewById(R.id.recyclerView);
        circleProgressBar = baseView.findViewById(R.id.progressBar);
        circleProgressBar.setColorSchemeResources(R.color.colorAccent, R.color.red, R.color.green);
        ll_empty = baseView.findViewById(R.id.ll_empty);
        tv_empty = baseView.findViewById(R.id.tv_empty);
        nearBeens = new ArrayList<>();
        adapter = new NearListAdapter(getActivity(), nearBeens);
        tv_search.setOnClickListener(this);
        ImageButton imageBack = baseView.findViewById(R.id.ib_back);
        imageBack.setOnClickListener(this);
        // From Lollipop on, the support library's material back arrow is used, and older versions
        // get a white arrow drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageBack.setImageResource(R.drawable.abc_ic_ab_back_material);
        } else {
            imageBack.setImageResource(R.drawable.back_arrow_white);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL, DensityUtil.dipToPixels(getContext(), 0.5f), getResources().getColor(R.color.divider_line)));
        recyclerView.setAdapter(adapter);
        recyclerView.setAutoLoadListener(new AutoLoadRecyclerView.AutoLoadListener() {
            @Override
            public void loadMore() {
                circleProgressBar.setVisibility(View.VISIBLE);
                // pageNo is raised before requesting, so the reply comes back with a page other
                // than 1 and is appended instead of clearing the list.
                pageNo++;
                getDatas();
            }
        });
        refreshLayout.setOnRefreshListener(onRefreshListener);

        locationUtil = LocationUtil.getInstance(getActivity());
        // With no cached location, the first refresh waits for a location fix that triggers it;
        // otherwise it starts now with the spinner showing.
        if (MyApplication.getApplication().getaMapLocation() == null) {
            initGPS();
        } else {
            refreshLayout.setRefreshing(true);
            onRefreshListener.onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location helper obtained in initView.
        if (locationUtil != null) locationUtil.onDestroy();
    }

    /**
     * Locating starts in each case: at once when GPS is on, from the cancel button, or in
     * onActivityResult after returning from the settings screen.
     */
    private void initGPS() {
        LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            ToastUtil.toasts(context, "请打开GPS");
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setCancelable(false);
            dialog.setMessage("请在设置中打开GPS");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 100 is matched in onActivityResult.
                    startActivityForResult(intent, 100);
                }
            });
            dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (locationUtil != null) {
                        locationUtil.addLocationListener(locationListener);
                        locationUtil.startLocation();
                    }
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        } else {
            if (locationUtil != null) {
                locationUtil.addLocationListener(locationListener);
                locationUtil.startLocation();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Locating resumes only for request 100 with RESULT_CANCELED; any other result code leaves
        // it unstarted.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 100) {
            if (locationUtil != null) {
                locationUtil.addLocationListener(locationListener);
                locationUtil.startLocation();
            }
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            //返回
            case R.id.ib_back:
                // Back finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.tv_search:
                Intent intent = new Intent(getActivity(), SellerSearchActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_near;
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // A fix with a non-zero error code is ignored and the listener stays registered,
                // so locating goes on until a good fix arrives.
                if (aMapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    Logger.i(TAG, aMapLocation.getCountry() + ";" + aMapLocation.getProvince() + ";"
                            + aMapLocation.getCity() + ";" + aMapLocation.getDistrict() + ";" + aMapLocation.getStreet());
                    MyApplication.getApplication().setaMapLocation(aMapLocation);
                    //上传GPS
                    LoginUtils.uploadGPS(getActivity(), aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    Logger.d("lx","定位成功");
                    // The first good fix starts a refresh with the spinner showing, then the
                    // listener is removed and locating stopped, so only one fix drives a refresh.
                    refreshLayout.setRefreshing(true);
                    onRefreshListener.onRefresh();
                    locationUtil.removeLocationListener(locationListener);
                    locationUtil.stopLocation();
                }
            }
        }
    };

    /**
     * 通信结束后的操作
     */
    private void onLoad() {
        // Runs after each HTTP response, including stale ones and ones that failed to parse, but
        // not after a network error.
        adapter.notifyDataSetChanged();
        if (nearBeens == null || nearBeens.isEmpty()) {
            ll_empty.setVisibility(View.VISIBLE);
            // An empty list with no cached location asks the user to turn on location; with a
            // location, it says there is no data yet.
            if (MyApplication.getApplication().getaMapLocation() == null)
                tv_empty.setText("请开启定位服务");
            else
                tv_empty.setText("暂时没有数据哦");
        } else {
            ll_empty.setVisibility(View.GONE);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Raising refreshes before requesting marks every reply still in flight as stale.
            refreshes++;
            pageNo = 1;
            getDatas();
        }
    };


    private void getDatas() {
        List<Param> requestParams = new ArrayList<>();
        // lat and lon are sent only when a location is cached, and otherwise the request carries
        // only the page.
        if (MyApplication.getApplication().getaMapLocation() != null) {
            requestParams.add(new Param("lat", String.valueOf(MyApplication.getApplication().getaMapLocation().getLatitude())));
            requestParams.add(new Param("lon", String.valueOf(MyApplication.getApplication().getaMapLocation().getLongitude())));
        }
        requestParams.add(new Param("page", String.valueOf(pageNo)));
        // page and refresh are captured now because the fields may change before the reply. For
        // example, a refresh during a page-3 load-more sets pageNo to 1 and refreshes from 4 to 5,
        // so the page-3 reply carrying 4 is then dropped.
        final int page = pageNo;
        final int refresh = refreshes;

        BcjmHttp.postAsyn(HttpUrls.sellerListUrl, CommonHttpParams.getSortParams(requestParams), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toastL(context, "获取数据失败:" + e.getMessage());
                // The failed page is asked for again on the next load-more, unless a refresh
                // started the list again meanwhile.
                if (pageNo > 1 && refresh == refreshes) {
                    pageNo--;
                }
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                try {
                    // A reply to a request sent before the latest refresh is dropped.
                    if (response != null && response.getResult() == 1 && refresh == refreshes) {
                        if (response.getData() != null) {
                            if (response.getData().has("list")) {
                                JsonArray jsonArray = response.getData().get("list").getAsJsonArray();
                                List<NearBean> glist = new Gson().fromJson(
                                        jsonArray, new TypeToken<List<NearBean>>() {
                                        }.getType());
                                // A first-page response clears the old rows before adding, so a
                                // refresh never duplicates entries; the page is the one this
                                // request asked for, not the counter now.
                                if (page == 1) {
                                    nearBeens.clear();
                                }
                                nearBeens.addAll(glist);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is printed and the list stays as it was, and onLoad still
                    // runs after it.
                    e.printStackTrace();
                }
                onLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Whatever the outcome, the load-more state is reset, the bottom progress bar
                // hidden and the pull-to-refresh spinner stopped.
                recyclerView.setLoadComplete();
                if (circleProgressBar.getVisibility() == View.VISIBLE) {
                    circleProgressBar.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
