/*
 * Shows one seller's details, looked up by the id passed in the intent, and offers three actions
 * on them. getData posts the id. On a good answer it keeps the SellerDetail and the split picture
 * list in fields and fills the text views. The click handler reads those fields back, so until the
 * answer arrives the photo, address and phone taps do nothing. The phone tap asks for confirmation
 * and opens the dialer. The photo tap opens a gallery of all pictures. The address tap opens a
 * dialog offering two map apps, each enabled only when its package is installed.
 */
package com.garmenia.caifuquan.ui.seller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.normelor.base.view.gallery.AnimationRect;
import com.normelor.base.view.gallery.GalleryAnimationActivity;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.SellerDetail;
import com.garmenia.caifuquan.utils.GPSUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class SellerDetailActivity extends BaseCommonAcitivty {
    private Context mContext;
    private ImageButton ib_zhaopian;
    private RelativeLayout rl_address;
    private ImageView ivIcon;
    private TextView tvSize;
    private TextView tvName;
    private TextView tvLabel;
    private TextView tvAddress;
    private TextView tvTelphone;
    private TextView tvTime;
    private ImageView image;
    private String id;
    /**
     * Picture URLs split from the comma-separated picturelist; null until a response with pictures
     * arrives.
     */
    private String[] url;
    /**
     * Assigned from the response even when its data is null, which is why the address tap checks
     * it for null.
     */
    private SellerDetail sellerDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the toolbar hidden, initTitleView sets no title, and the layout's own ib_back
        // button, wired in initView, is the way back.
        setShowToolBar(false);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_seller_detail);
        initTitleView();
        initView();
        // Must be read before getData, which sends it as the only request parameter.
        id = getIntent().getStringExtra("id");
        getData();
    }

    @Override
    protected void initView() {
        mContext=this;
        image = (ImageView) findViewById(R.id.image);
        findViewById(R.id.ib_back).setOnClickListener(this);
        tvSize = (TextView) findViewById(R.id.tv_size);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvLabel = (TextView) findViewById(R.id.tv_label);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvTelphone = (TextView) findViewById(R.id.tv_telphone);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ib_zhaopian = (ImageButton) findViewById(R.id.ib_zhaopian);
        ib_zhaopian.setOnClickListener(this);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_address.setOnClickListener(this);
        tvTelphone.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            setTitle("商家详情");
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_telphone:
                // The dialer gets the number shown in the text view, so with no answer yet or no
                // tel value the view is empty and no dialog appears. ACTION_DIAL only fills in the
                // dialer, and the user still places the call.
                if(!TextUtils.isEmpty(tvTelphone.getText().toString())){
                    DialogUtil.showConfirmDialog(this, "确定拨打电话?", "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + tvTelphone.getText().toString());
                            intent.setData(data);
                            startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.ib_zhaopian:
                ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
                ArrayList<String> largePics= new ArrayList<String>();
                // Each picture gets a rect built from the same header image view, and the gallery
                // opens at index 0. For "a.jpg,b.jpg" both lists get two entries, and the two
                // rects are alike.
                if (url != null && url.length > 0) {
                    for (int i = 0; i < url.length; i++) {
                        largePics.add(url[i]);
                        AnimationRect rect = AnimationRect.buildFromImageView(this, image);
                        animationRectArrayList.add(rect);
                    }
                    Intent intent = GalleryAnimationActivity.newIntent(this, largePics, animationRectArrayList, 0);
                    startActivity(intent);
                }
                break;
            case R.id.rl_address:
                if(sellerDetail!=null){
                    try {
                        // The coordinates arrive as strings. A missing or non-numeric value
                        // throws, the exception is caught below, and no dialog opens.
                        Double lat=Double.parseDouble(sellerDetail.getLat());
                        Double lon=Double.parseDouble(sellerDetail.getLon());
                        selectMap(lat,lon,sellerDetail.getName());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void getData() {
        // The loading dialog is dismissed only in onFinish; neither onError nor onResponse closes
        // it.
        showLoadingDialog("正在加载...");
        List<Param> requestParams = new ArrayList<Param>();
        requestParams.add(new Param("id", id));
        BcjmHttp.postAsyn(HttpUrls.sellerDetailUrl, CommonHttpParams.getSortParams(requestParams), new ResultCallback<ResultBean<SellerDetail>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toastL(SellerDetailActivity.this, "获取数据失败:" + e.getMessage());
            }

            @Override
            public void onResponse(ResultBean<SellerDetail> response) {
                try {
                    if (response != null && response.getResult() == 1) {
                        sellerDetail = response.getData();
                        if (sellerDetail != null) {
                            String picturelist = sellerDetail.getPicturelist();
                            if (!TextUtils.isEmpty(picturelist)) {
                                // For "a.jpg,b.jpg,c.jpg", url gets three entries, the count reads
                                // "3张" and only a.jpg is loaded into the header image. An empty
                                // picturelist leaves url and the count text as they were.
                                url = picturelist.split(",");
                                if (url != null && url.length > 0) {
                                    tvSize.setText(url.length + "张");
                                    ImageLoader.getInstance().displayImage(url[0], image,
                                            ImageLoadOptions.getInstance().getDisPlayImgOptionWhite());
                                }
                            }
                            // The text fields are filled even when no pictures came. The phone
                            // text set here is what the phone tap later checks and dials.
                            tvName.setText(sellerDetail.getName());
                            tvLabel.setText(sellerDetail.getLabel());
                            tvAddress.setText(sellerDetail.getAddress());
                            tvTelphone.setText(sellerDetail.getTel());
                            tvTime.setText(sellerDetail.getBusinesshours());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }
    /**
     * 显示可以选择的地图
     */
    private void selectMap(final double lat, final double lng, final String name){
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_map, null);
        final Dialog mapDialog=new Dialog(mContext, R.style.loading_dialog);
        mapDialog.setCancelable(true);//设置为false将不能手动或点击返回键退出
        mapDialog.setCanceledOnTouchOutside(true);
        // The dialog is 80% of the screen width, from getDialogWidth.
        mapDialog.setContentView(view, new LinearLayout.LayoutParams(getDialogWidth(mContext), LinearLayout.LayoutParams.MATCH_PARENT));
        mapDialog.show();

        TextView tv_baidu = view.findViewById(R.id.tv_baidu);
        TextView tv_gaode = view.findViewById(R.id.tv_gaode);
        // Each label states whether its app is installed, and a missing app's option is disabled,
        // so its click listener cannot fire.
        if (isAvilible(this, "com.baidu.BaiduMap")) {
            tv_baidu.setText("百度地图(已安装)");
            tv_baidu.setEnabled(true);
        } else {
            tv_baidu.setText("百度地图(未安装)");
            tv_baidu.setEnabled(false);
        }
        if (isAvilible(this, "com.autonavi.minimap")) {
            tv_gaode.setText("高德地图(已安装)");
            tv_gaode.setEnabled(true);
        } else {
            tv_gaode.setText("高德地图(未安装)");
            tv_gaode.setEnabled(false);
        }
        // Neither option dismisses the dialog, so it stays open behind the launched app until the
        // user cancels it.
        tv_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBaiduMap(lat, lng,name);
            }
        });
        tv_gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The coordinates go in as received, unlike the other option, which converts
                    // them first. setPackage limits the intent to that one app, and any exception
                    // while starting it is printed and otherwise ignored.
                    Uri uri = Uri.parse("amapuri://route/plan/?sourceApplication=caifuquan&dlat="+lat+"&dlon="+lng+"&dname="+name+"&dev=0&t=1");
                    intent.setPackage("com.autonavi.minimap");
                    intent.setData(uri);
                    startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 获取屏幕宽度的80%
     */
    private int getDialogWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For a screen 1080 pixels wide this gives 864, and the cast drops any fraction.
        return (int) (dm.widthPixels*0.8);
    }

    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        // Flag 0 asks only for basic package info. The target is found by an exact package-name
        // match, and a null list gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * 启动百度地图
     * 坐标都要使用百度坐标系的！
     */
    private void startBaiduMap(double lat, double lng, String name) {
        // bd09[0] and bd09[1] go into the destination as latlng in that order, and the name is
        // appended as it is. No package is set, so the system picks whichever app handles the
        // URI's scheme, and any exception is caught with nothing else done.
        double[] bd09 = GPSUtil.gcj02_To_Bd09(lat, lng);
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/direction?destination=latlng:"
                    + bd09[0] + "," + bd09[1] + "|name:"
                    + name + "&mode=transit&sy=3&index=0&target=1"));
            startActivity(intent);
        }catch(Exception e){

        }
    }
}
