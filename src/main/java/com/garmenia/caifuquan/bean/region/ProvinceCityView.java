/*
 * Shows a two-wheel dialog for picking a province and then one of its cities, using the region
 * tree that RegionUtil loads from assets. onCreate fills the province wheel and preselects the
 * province passed to the constructor. It then calls updateCities, which rebuilds the city wheel
 * for the chosen province and lets updateAreas record the chosen city. Wheel scrolls come back
 * through onChanged and rerun the same chain, so mCurrentProvince and mCurrentCity follow the
 * wheel positions. The complete button hands both values to the OnCompleteListener and closes the
 * dialog.
 */
package com.garmenia.caifuquan.bean.region;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.garmenia.abase.views.timepicker.OnWheelChangedListener;
import com.garmenia.abase.views.timepicker.WheelView;
import com.garmenia.caifuquan.R;

import java.util.ArrayList;
import java.util.List;

//地址选择器，只有省市
public class ProvinceCityView extends Dialog implements
        OnWheelChangedListener, View.OnClickListener {

    private Resources resources;
    private Context context;
    /**
     * Receives the final selection. It must be non-null because onClick calls it without a check.
     */
    private OnCompleteListener completeListener;
    private WheelView mProvince;
    private WheelView mCity;
    private Button cancel;
    private Button complete;
    private Region region;
    /**
     * Holds the provinces of the loaded region. A province wheel position is an index into this
     * list, and a city wheel position is an index into that province's city list.
     */
    private ArrayList<Province> provice;

    /**
     * Starts as the constructor's value so onCreate can preselect it. Each updateCities call then
     * replaces it with the region entry at the wheel position.
     */
    private Province mCurrentProvince;
    private City mCurrentCity;

    private String[] provinces;

    /**
     * Is true only while onCreate builds the wheels, so the constructor's city is matched once.
     * After setup, a new province always restarts its city wheel at 0.
     */
    private boolean isSetting = true;


    public ProvinceCityView(Context context, Province province, City city, OnCompleteListener completeListener) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.resources = context.getResources();
        this.completeListener = completeListener;

        mCurrentProvince = province;
        mCurrentCity = city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int standWidth = (int) (dm.widthPixels * 0.9);

        // 设置布局
        View view = LayoutInflater.from(context).inflate(R.layout.provincecity_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ((TextView)findViewById(R.id.tv_title)).setText("开户地区");

        mProvince = findViewById(R.id.id_province);
        mCity = findViewById(R.id.id_city);

        cancel = findViewById(R.id.btn_cancel);
        complete = findViewById(R.id.btn_complete);

        int textSizeTitle = DensityUtil.sp2px(context, 18);
        int textSizeItem = DensityUtil.sp2px(context, 16);
        mProvince.TEXT_SIZE_VALUE = textSizeTitle;
        mProvince.TEXT_SIZE_ITEM = textSizeItem;
        mCity.TEXT_SIZE_ITEM = textSizeItem;
        mCity.TEXT_SIZE_VALUE = textSizeTitle;

        // Comes from the shared RegionUtil cache. The region must have loaded, since getProvince
        // is called on it without a null check.
        region = RegionUtil.getInstance(context).getRegion();
        provice = region.getProvince();

        String[] provinces = new String[provice.size()];
        for (int i = 0; i < provice.size(); i++) {
            provinces[i] = provice.get(i).getName();
        }

        mProvince.setAdapter(new ArrayWheelAdapter<String>(provinces, 5));

        // mCurrentProvince must not be null because getName() is called on it directly. A null
        // or empty name selects the first province.
        if (!TextUtils.isEmpty(mCurrentProvince.getName())) {
            for (int i = 0; i < provinces.length; i++) {
                // Matches when a list entry is a substring of the given name, so a given "Hebei
                // Province" selects the entry "Hebei". The first match wins, and with no match the
                // wheel keeps its current item.
                if (mCurrentProvince.getName().contains(provinces[i])) {
                    mProvince.setCurrentItem(i);
                    break;
                }
            }
        } else {
            mProvince.setCurrentItem(0);
        }

        cancel.setOnClickListener(this);
        complete.setOnClickListener(this);

        // Listeners are added after the preselection above, so that setCurrentItem call does not
        // go through onChanged.
        mProvince.addChangingListener(this);
        mCity.addChangingListener(this);

        mProvince.setVisibleItems(5);
        mCity.setVisibleItems(5);

        // Needs the province wheel already positioned and isSetting still true, so the
        // constructor's city is matched. isSetting is cleared only after this call.
        updateCities();
        updateAreas();
        isSetting = false;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mProvince) {
            updateCities();
        } else if (wheel == mCity) {
            updateAreas();
        }
    }

    private void updateAreas() {
        // Both positions index the region tree directly. Each province needs at least one city,
        // and each city a non-null district list, or the lookups below throw.
        int pCurrent = mProvince.getCurrentItem();
        int cCurrent = mCity.getCurrentItem();

        List<City> mCities = provice.get(pCurrent).getCity().get(cCurrent).getDistrict();
        String[] citys = new String[mCities.size()];
        for (int i = 0; i < mCities.size(); i++) {
            citys[i] = mCities.get(i).getName();
        }

        // The city reported on completion is set only here, so it follows the city wheel position.
        mCurrentCity = provice.get(pCurrent).getCity().get(cCurrent);
    }

    private void updateCities() {
        int pCurrent = mProvince.getCurrentItem();

        mCurrentProvince = provice.get(pCurrent);

        List<City> mCities = provice.get(pCurrent).getCity();
        String[] citys = new String[mCities.size()];
        for (int i = 0; i < mCities.size(); i++) {
            citys[i] = mCities.get(i).getName();
        }

        mCity.setAdapter(new ArrayWheelAdapter<String>(citys, 5));


        // mCurrentCity must be non-null, since getName is called on it directly. It uses the same
        // substring match as the province wheel.
        if (!TextUtils.isEmpty(mCurrentCity.getName()) && isSetting) {
            for (int i = 0; i < citys.length; i++) {
                if (mCurrentCity.getName().contains(citys[i])) {
                    mCity.setCurrentItem(i);
                    break;
                }
            }
        } else {
            mCity.setCurrentItem(0);
        }

        // Runs after the city wheel has its new position, so the recorded city belongs to the
        // province just chosen.
        updateAreas();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_complete:
                completeListener.onComplete(mCurrentProvince, mCurrentCity);
                dismiss();
                break;
        }
    }

    public interface OnCompleteListener {
        public void onComplete(Province provice, City city);
    }

}
