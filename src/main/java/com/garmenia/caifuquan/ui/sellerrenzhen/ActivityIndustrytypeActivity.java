/*
 * Shows the industry categories passed in the intent extra "list" as an expandable list. The
 * top-level category named by "selectitem" is handed to the adapter as the current choice.
 * onCreate reads both extras before initView builds the adapter, so the adapter gets them when it
 * is constructed.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.IndustryTypeAdapter;
import com.garmenia.caifuquan.bean.mcc.IndustryType;

import java.util.ArrayList;

/**
 * 行业分类
 */
public class ActivityIndustrytypeActivity extends BaseCommonAcitivty {

    private ExpandableListView elvList;
    private IndustryTypeAdapter adapter;

    private Context mContext;
    private ArrayList<IndustryType> list;//分类数据
    private String selectitem="";//选择的大分类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_industrytype);
        // Either extra may be missing. In that case getParcelableArrayListExtra and getStringExtra
        // return null, and that null replaces selectitem's empty-string default.
        list=getIntent().getParcelableArrayListExtra("list");
        selectitem=getIntent().getStringExtra("selectitem");
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        mContext=this;
        elvList = (ExpandableListView) findViewById(R.id.elv_list);
        adapter=new IndustryTypeAdapter(this,list);
        adapter.setSelectitem(selectitem);
        elvList.setAdapter(adapter);
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("行业分类");
        }
    }

    @Override
    protected void click(View view) {

    }
}
