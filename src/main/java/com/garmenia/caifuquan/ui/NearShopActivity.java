/*
 * Hosts a fresh NearFragment in fl_container through the base fragment activity. The remaining
 * hooks are empty. No lifecycle callback hides ib_back here, unlike in MainActivity, so the
 * fragment's back button stays visible.
 */
package com.garmenia.caifuquan.ui;

import android.os.Bundle;
import android.view.View;

import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.ui.BaseCommonFragmentActivity;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.main.NearFragment;

/**
 * 附近商家: the nearby shops list on its own screen (its back button closes it).
 */
public class NearShopActivity extends BaseCommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setContentView(R.layout.activity_near_shop);
    }

    @Override
    public BaseCommonFragment getDefaultFragment() {
        // A new instance is returned on each call.
        return new NearFragment();
    }

    @Override
    public int getFragContainerId() {
        return R.id.fl_container;
    }

    @Override
    public String getDefaultFragmentTag() {
        return null;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initTitleView() {
    }

    @Override
    protected void click(View v) {
    }
}
