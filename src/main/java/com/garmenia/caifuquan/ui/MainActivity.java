/*
 * tabs and tabIds share indices, and current is the index of the visible tab. The base activity
 * first shows getDefaultFragment, which also sets current from the "tab" extra. After that,
 * showTab adds a fragment on its first visit, swaps visibility with switchToFrag, and markTab
 * recolours the bar. onLogin is an EventBus subscriber and is also called directly at start when
 * already logged in.
 */
package com.garmenia.caifuquan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.ui.BaseCommonFragmentActivity;
import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.eventbus.EventMsgLogin;
import com.garmenia.caifuquan.service.XmppService;
import com.garmenia.caifuquan.ui.main.CartFragment;
import com.garmenia.caifuquan.ui.main.ClassifyFragment;
import com.garmenia.caifuquan.ui.main.HomeFragment;
import com.garmenia.caifuquan.ui.main.MineFragment;
import com.garmenia.caifuquan.ui.main.NearFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页: the five tabs Home(0), Classify(1), Near(2), Cart(3), Mine(4) over a bottom tab bar. A tab is
 * added on its first visit and later only hidden and shown, so each keeps its state. The int extra
 * "tab" selects the tab to show.
 */
public class MainActivity extends BaseCommonFragmentActivity {
    /**
     * Created once with the activity; the order must match tabIds, because both arrays are indexed
     * by current.
     */
    private final BaseCommonFragment[] tabs = {new HomeFragment(), new ClassifyFragment(),
            new NearFragment(), new CartFragment(), new MineFragment()};
    private final int[] tabIds = {R.id.tab_home, R.id.tab_classify, R.id.tab_near, R.id.tab_cart, R.id.tab_mine};
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Near is a tab here, so its back button (which finishes the host) is hidden.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof NearFragment) {
                    v.findViewById(R.id.ib_back).setVisibility(View.GONE);
                }
            }
        }, false);
        setShowToolBar(false);
        setContentView(R.layout.activity_main);
        initView();
        // Registered before the direct onLogin call, so later login events also reach onLogin.
        EventBus.getDefault().register(this);
        if (MyApplication.getApplication().isLogined()) {
            onLogin(null);
        }
    }

    @Override
    public BaseCommonFragment getDefaultFragment() {
        // Defaults to 0, so a plain launch opens Home. Setting current here is what lets the first
        // showTab hide the right fragment.
        current = getIntent().getIntExtra("tab", 0);
        return tabs[current];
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
        for (int id : tabIds) {
            findViewById(id).setOnClickListener(this);
        }
        markTab();
    }

    @Override
    protected void initTitleView() {
    }

    @Override
    protected void click(View v) {
        // Maps the clicked view id to its index, e.g. R.id.tab_cart gives 3.
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras; with no "tab" extra the
        // current tab stays shown.
        setIntent(intent);
        showTab(intent.getIntExtra("tab", current));
    }

    private void showTab(int index) {
        BaseCommonFragment to = tabs[index];
        if (!to.isAdded()) {
            addFrag(to);
            // Commits the add at once, so switchToFrag works on a fragment that is already
            // attached.
            getSupportFragmentManager().executePendingTransactions();
        }
        // Switches away from the old current before current is updated; the order matters because
        // tabs[current] must still be the outgoing tab.
        switchToFrag(tabs[current], to);
        current = index;
        markTab();
    }

    private void markTab() {
        for (int i = 0; i < tabIds.length; i++) {
            TextView tab = (TextView) findViewById(tabIds[i]);
            // Selected state and text colour are both set, so exactly the current tab looks
            // active.
            tab.setSelected(i == current);
            tab.setTextColor(getResources().getColor(i == current ? R.color.theme_color : R.color.gray));
        }
    }

    /** After a login (and at start when already logged in): the chat service and the share page URL. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(EventMsgLogin event) {
        startService(new Intent(this, XmppService.class));
        LoginUtils.getInstance(this).getShareUrl();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
