/*
 * Shows a three-wheel dialog for picking a province, a city and a district from the region tree
 * loaded by RegionUtil. onCreate fills and preselects the province wheel. updateCities then
 * rebuilds the city wheel and calls updateAreas, which rebuilds the district wheel and records the
 * city and district. Scrolling the province or city wheel reruns the chain from that level down
 * through onChanged, while scrolling the district wheel only records the new district. The
 * complete button passes the three tracked values to the OnCompleteListener; the district is null
 * when the chosen city has none.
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

public class ProvinceView extends Dialog implements
        OnWheelChangedListener, View.OnClickListener {

    private Resources resources;
    private Context context;
    private OnCompleteListener completeListener;
    private WheelView mProvince;
    private WheelView mCity;
    private WheelView mArea;
    private Button cancel;
    private Button complete;
    private Region region;
    private ArrayList<Province> provice;

    private Province mCurrentProvince;
    private City mCurrentCity;
    /**
     * Holds the district picked on the third wheel. It is null when the city has no districts, and
     * it may also arrive null from the constructor, since it is null-checked before use.
     */
    private City mCurrentArea;

    private String[] provinces;

    /**
     * Is true only during onCreate, so the constructor's city and district are matched once. Later
     * scrolls reset the lower wheels to their first entry.
     */
    private boolean isSetting = true;


    /**
     * province and city must be non-null because their names are read without checks. area may be
     * null.
     */
    public ProvinceView(Context context, Province province, City city, City area, OnCompleteListener completeListener) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.resources = context.getResources();
        this.completeListener = completeListener;

        mCurrentProvince = province;
        mCurrentCity = city;
        mCurrentArea = area;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int standWidth = dm.widthPixels;

        // 设置布局
        View view = LayoutInflater.from(context).inflate(R.layout.province_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ((TextView)findViewById(R.id.tv_title)).setText("商户地址");

        mProvince = findViewById(R.id.id_province);
        mCity = findViewById(R.id.id_city);
        mArea = findViewById(R.id.id_area);
        cancel = findViewById(R.id.btn_cancel);
        complete = findViewById(R.id.btn_complete);

        int textSizeTitle = DensityUtil.sp2px(context, 18);
        int textSizeItem = DensityUtil.sp2px(context, 16);
        mProvince.TEXT_SIZE_VALUE = textSizeTitle;
        mProvince.TEXT_SIZE_ITEM = textSizeItem;
        mCity.TEXT_SIZE_ITEM = textSizeItem;
        mCity.TEXT_SIZE_VALUE = textSizeTitle;

        // Uses the same shared region cache as the province-city dialog. The region must be
        // loaded, since getProvince is called on it without a null check.
        region = RegionUtil.getInstance(context).getRegion();
        provice = region.getProvince();

        String[] provinces = new String[provice.size()];
        for (int i = 0; i < provice.size(); i++) {
            provinces[i] = provice.get(i).getName();
        }

        mProvince.setAdapter(new ArrayWheelAdapter<String>(provinces, 4));

        // mCurrentProvince must be non-null. A null or empty name falls back to the first
        // province.
        if (!TextUtils.isEmpty(mCurrentProvince.getName())) {
            for (int i = 0; i < provinces.length; i++) {
                // Matches when an entry is a substring of the given name, so a given "Hebei
                // Province" picks "Hebei". The first match wins, and with none the wheel keeps its
                // current item.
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

        // Registered after the province preselection, so that selection does not go through
        // onChanged.
        mProvince.addChangingListener(this);
        mCity.addChangingListener(this);
        mArea.addChangingListener(this);

        mProvince.setVisibleItems(5);
        mCity.setVisibleItems(5);
        mArea.setVisibleItems(5);

        // Relies on isSetting still being true so the constructor's city and district are matched.
        // The flag is cleared only after this setup.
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
        } else if (wheel == mArea) {
            int pCurrent = mProvince.getCurrentItem();
            int cCurrent = mCity.getCurrentItem();
            // newValue indexes the district list of the selected city. This is the same list whose
            // names updateAreas put on the wheel.
            mCurrentArea = provice.get(pCurrent).getCity().get(cCurrent).getDistrict().get(newValue);
        }
    }

    private void updateAreas() {
        int pCurrent = mProvince.getCurrentItem();
        int cCurrent = mCity.getCurrentItem();

        // The province needs at least one city, because cCurrent is used as an index into its
        // list.
        List<City> districts = provice.get(pCurrent).getCity().get(cCurrent).getDistrict();
        mCurrentCity = provice.get(pCurrent).getCity().get(cCurrent);
        // Districts may be null or empty. The wheel update in this block is then skipped, and the
        // area wheel is emptied below.
        if (districts != null && districts.size() > 0) {
            String[] areas = new String[districts.size()];
            for (int i = 0; i < districts.size(); i++) {
                areas[i] = districts.get(i).getName();
            }

            //此处切换
            ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter<String>(areas, 4);
            // Must be installed before the selection below, so setCurrentItem refers to this
            // city's districts and not the previous city's.
            this.mArea.setAdapter(arrayWheelAdapter);

            // 初始化时选中传入的区县
            if (mCurrentArea != null && !TextUtils.isEmpty(mCurrentArea.getName()) && isSetting) {
                for (int i = 0; i < areas.length; i++) {
                    // Uses the same substring rule as the other wheels, so a given "Chaoyang
                    // District" selects the entry "Chaoyang".
                    if (mCurrentArea.getName().contains(areas[i])) {
                        this.mArea.setCurrentItem(i);
                        break;
                    }
                }
            } else {
                // Reached after setup, or when no district was given, so a newly chosen city
                // starts at its first district.
                this.mArea.setCurrentItem(0);
            }
        }

        // Reads back the wheel position just set, so the reported area always indexes the same
        // district list. With no districts the area is reported as null, and the area wheel
        // shows no entries that could be scrolled to.
        if(districts!= null && districts.size() > 0){
            mCurrentArea = districts.get(this.mArea.getCurrentItem());
        }else{
            mCurrentArea = null;
            this.mArea.setAdapter(new ArrayWheelAdapter<String>(new String[0], 4));
        }

    }

    private void updateCities() {
        int pCurrent = mProvince.getCurrentItem();

        // Replaces the constructor's province with the region entry at the wheel position.
        mCurrentProvince = provice.get(pCurrent);

        List<City> mCities = provice.get(pCurrent).getCity();
        String[] citys = new String[mCities.size()];
        for (int i = 0; i < mCities.size(); i++) {
            citys[i] = mCities.get(i).getName();
        }

        mCity.setAdapter(new ArrayWheelAdapter<String>(citys, 4));


        // mCurrentCity must be non-null here. After setup the city wheel always restarts at 0
        // for the new province.
        if (!TextUtils.isEmpty(mCurrentCity.getName()) && isSetting) {
            for (int i = 0; i < citys.length; i++) {
                if (mCurrentCity.getName().contains(citys[i])) {
                    mCity.setCurrentItem(i);
                    break;
                }
            }
        } else {
            // Restarts the new province at its first city.
            mCity.setCurrentItem(0);
        }

        // Runs after the city wheel is positioned, so the districts come from the newly chosen
        // city.
        updateAreas();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_complete:
                // mCurrentArea is null when the selected city has no districts.
                completeListener.onComplete(mCurrentProvince, mCurrentCity, mCurrentArea);
                dismiss();
                break;
        }
    }

    public interface OnCompleteListener {
        public void onComplete(Province provice, City city, City district);
    }

}
