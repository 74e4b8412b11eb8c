/*
 * Lets the user pick a province, city and district from three linked wheels, and returns the three
 * chosen objects to a callback. onCreate loads the region tree from RegionUtil, fills the province
 * wheel with names and selects the one matching the initial province. It then rebuilds the city
 * wheel, which in turn rebuilds the district wheel. A province change refreshes cities and
 * districts, a city change refreshes districts, and a district change only updates the chosen
 * district. The isSetting flag is true only during onCreate, so the initial city and district
 * names are matched only on the first build; later rebuilds start at the first entry.
 */
package com.garmenia.abase.views.timepicker;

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

import com.normelor.base.util.DensityUtil;
import com.garmenia.abase.bean.region.City;
import com.garmenia.abase.bean.region.Province;
import com.garmenia.abase.bean.region.Region;
import com.garmenia.abase.utils.RegionUtil;
import com.garmenia.caifuquan.R;

import java.util.ArrayList;
import java.util.List;

public class ProvinceView extends Dialog implements OnWheelChangedListener, View.OnClickListener {
    //  定义一个接口  完成监听
    public interface OnCompleteListener {
        void onComplete(Province province, City city, City area);
    }

    private WheelView mProvince;
    private WheelView mCity;
    private WheelView mArea;
    private Button cancel, complete;//  取消 和 完成 按钮
    private String[] provinces;
    private ArrayList<Province> provice;

    private Context context;
    private Resources resources;
    private OnCompleteListener completeListener;
    private Region region;

    /**
     * These three hold the caller's initial choice until the wheels are built, and afterwards the
     * entries the wheels point at; they are what onComplete receives.
     */
    private Province mCurrentProvince;
    private City mCurrentCity;
    private City mCurrentArea;

    public ProvinceView(Context context, Province mCurrentProvince, City mCurrentCity, City mCurrentArea,
                        OnCompleteListener completeListener) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.resources = context.getResources();
        this.completeListener = completeListener;
        this.mCurrentProvince = mCurrentProvince;
        this.mCurrentCity = mCurrentCity;
        this.mCurrentArea = mCurrentArea;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = (int) (dm.widthPixels * 0.9);
        final View timepickerview = LayoutInflater.from(this.context)
                .inflate(R.layout.province_dialog, null);
        setContentView(timepickerview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProvince = findViewById(R.id.id_province);
        mCity = findViewById(R.id.id_city);
        mArea = findViewById(R.id.id_area);
        cancel = findViewById(com.normelor.base.R.id.btn_cancel);
        complete = findViewById(R.id.btn_complete);
        int valueSize = DensityUtil.sp2px(context, 20);
        int itemSize = DensityUtil.sp2px(context, 18);
        mProvince.TEXT_SIZE_VALUE = valueSize;
        mProvince.TEXT_SIZE_ITEM = itemSize;
        mCity.TEXT_SIZE_ITEM = itemSize;
        mCity.TEXT_SIZE_VALUE = valueSize;
        region = RegionUtil.getInstance(context).getRegion();
        // Wheel position i on the province wheel maps to provice.get(i), and city and district
        // positions index into that province's nested lists.
        provice = region.getProvince();
        // Names are built in the same order as provice so that wheel positions line up with tree
        // indices.
        String[] provinces = new String[provice.size()];
        for (int i = 0; i < provice.size(); i++) {
            provinces[i] = provice.get(i).getName();
        }
        mProvince.setAdapter(new ArrayWheelAdapter<>(provinces));
        if (!TextUtils.isEmpty(mCurrentProvince.getName())) {
            for (int i = 0; i < provinces.length; i++) {
                // Uses contains, so the first list name that appears anywhere inside the stored
                // name wins, even if the stored name is longer.
                if (mCurrentProvince.getName().contains(provinces[i])) {
                    //  设置选中项
                    mProvince.setCurrentItem(i);
                    break;
                }
            }
        } else {
            //如果为空  默认选中第一个
            mProvince.setCurrentItem(0);
        }
        cancel.setOnClickListener(this);
        complete.setOnClickListener(this);
        mProvince.addChangingListener(this);
        mCity.addChangingListener(this);
        mArea.addChangingListener(this);
        mProvince.setVisibleItems(5);
        mCity.setVisibleItems(5);
        mArea.setVisibleItems(5);
        // updateCities already ends with updateAreas, so districts are built twice here. Both
        // calls run while isSetting is still true, and the second one matches against the district
        // chosen by the first.
        updateCities();
        updateAreas();
        // Once this is cleared, later wheel changes select the first city and district instead of
        // re-matching the initial names.
        isSetting = false;
    }

    private boolean isSetting = true;

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change cascades through updateCities, which also rebuilds districts; a city
        // change only rebuilds districts.
        if (wheel == mProvince) {
            updateCities();
        } else if (wheel == mCity) {
            updateAreas();
        } else if (wheel == mArea) {
            int pCurrent = mProvince.getCurrentItem();
            int cCurrent = mCity.getCurrentItem();
            // Takes the district straight from the tree, using newValue with the current province
            // and city positions.
            mCurrentArea = provice.get(pCurrent).getCity().get(cCurrent).getDistrict().get(newValue);
        }
    }

    private void updateAreas() {
        int pCurrent = mProvince.getCurrentItem();
        int cCurrent = mCity.getCurrentItem();
        // Districts come from the city selected under the current province, so the province and
        // city wheels must already be set.
        List<City> districts = provice.get(pCurrent).getCity().get(cCurrent).getDistrict();
        String[] ares = new String[districts.size()];
        for (int i = 0; i < districts.size(); i++) {
            ares[i] = districts.get(i).getName();
        }
        // The current city is recorded here, which is how a city-wheel change reaches
        // mCurrentCity.
        mCurrentCity = provice.get(pCurrent).getCity().get(cCurrent);
        mArea.setAdapter(new ArrayWheelAdapter<>(ares));
        // Matches the initial district name only during onCreate. If no district name is contained
        // in it, setCurrentItem is not called.
        if (mCurrentArea != null && !TextUtils.isEmpty(mCurrentArea.getName()) && isSetting) {
            for (int i = 0; i < ares.length; i++) {
                if (mCurrentArea.getName().contains(ares[i])) {
                    //  设置选中项
                    mArea.setCurrentItem(i);
                    break;
                }
            }
        } else {
            //否则默认选中第一个
            mArea.setCurrentItem(0);
        }
        // Takes the district at the wheel's position, or null when the city has no districts, so
        // the callback may receive a null area.
        if (districts != null && districts.size() > 0) {
            mCurrentArea = districts.get(mArea.getCurrentItem());
        } else {
            mCurrentArea = null;
        }
    }

    /*
     * 根据当前的省, 更新市WheelView的信息
     */
    private void updateCities() {
        int pCurrent = mProvince.getCurrentItem();
        // Records the province before the cities are built, so it always matches the province
        // wheel.
        mCurrentProvince = provice.get(pCurrent);
        List<City> cities = provice.get(pCurrent).getCity();
        String[] citys = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            citys[i] = cities.get(i).getName();
        }
        mCity.setAdapter(new ArrayWheelAdapter<>(citys));
        // Uses the same substring matching as the province wheel, limited to the first build.
        if (!TextUtils.isEmpty(mCurrentCity.getName()) && isSetting) {
            for (int i = 0; i < citys.length; i++) {
                if (mCurrentCity.getName().contains(citys[i])) {
                    //  设置选中项
                    mCity.setCurrentItem(i);
                    break;
                }
            }
        } else {
            //否则默认选中第一个
            mCity.setCurrentItem(0);
        }
        // Every city rebuild is followed by a district rebuild, so the third wheel shows the
        // districts of the city on the second wheel.
        updateAreas();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.normelor.base.R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_complete:
                // Passes the three tracked selections; the area may be null when the chosen city
                // has no districts.
                completeListener.onComplete(mCurrentProvince,mCurrentCity,mCurrentArea);
                dismiss();
                break;
        }
    }
}
