/*
 * Walks a seller through a three-step verification flow (seller details, account details, review
 * status): a step indicator sits above a frame that holds one step's fragment at a time. onCreate
 * reads status and reason from the Intent and maps status to a starting step. initView then builds
 * all three fragments on one shared argument Bundle but adds only the starting one. setStatusView
 * recolors the indicator and swaps fragments by hide and show, with currentTabIndex as the single
 * record of the visible step. Back navigation from step two returns to step one, and image crop
 * results go to the crop handler of the step on screen.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.normelor.base.util.corp.CropHelper;
import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.ui.BaseCommonFragmentActivity;
import com.garmenia.caifuquan.R;

import java.util.ArrayList;
import java.util.List;

public class SellerRenzhenActivity extends BaseCommonFragmentActivity {
    private Context mContext;

    /**
     * Holds the three steps in indicator order, so a step index of 0, 1 or 2 is also its position
     * in this list.
     */
    private List<BaseCommonFragment> fragments = new ArrayList<>();
    private BaseCommonFragment sellerFra;
    private BaseCommonFragment accountFra;
    private BaseCommonFragment statusFra;
    private int index =0;
    /**
     * Index of the step on screen; setStatusView compares it with the requested step before
     * swapping, then overwrites it.
     */
    private int currentTabIndex = 0;
    private int status = 0;//认证状态
    private String reason = "";//原因

    private TextView tvTwonumber,tvTwohint,tvThreenumber,tvThreehint;
    private View vTwoleft,vTwoRight,vThreeLeft;

    private FrameLayout frame;

    /**
     * No container id and no default fragment are given through these hooks; initView places the
     * starting step into R.id.frame itself.
     */
    @Override
    public int getFragContainerId() {
        return 0;
    }

    @Override
    public BaseCommonFragment getDefaultFragment() {
        return null;
    }

    @Override
    public String getDefaultFragmentTag() {
        return SellerMessageFragment.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: initView adds fresh steps each time, also when the
        // activity is recreated (e.g. after a rotation), so old ones would lie under them.
        super.onCreate(null);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_seller_renzhen);
        // A missing "status" extra yields 0, which the mapping below treats like status 4 and so
        // opens step one.
        status = getIntent().getIntExtra("status",0);
        // A missing extra leaves null here; the fragments read it with a "" default, which
        // Bundle.getString also returns for a stored null.
        reason = getIntent().getStringExtra("reason");
        //根据认证状态选择初始页面
        if(status == 0 || status == 4){
            currentTabIndex = 0;
        }else if(status == 5){
            currentTabIndex = 1;
        }else if(status == 1 || status == 3){
            currentTabIndex = 2;
        }
        // A status outside 0, 1, 3, 4 and 5 (for example 2) matches no branch above, so the flow
        // starts at step 0 from the field initializer.
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        mContext = this;
        tvTwonumber = (TextView) findViewById(R.id.tv_twonumber);
        tvTwohint = (TextView) findViewById(R.id.tv_twohint);
        tvThreenumber = (TextView) findViewById(R.id.tv_threenumber);
        tvThreehint = (TextView) findViewById(R.id.tv_threehint);
        frame = (FrameLayout) findViewById(R.id.frame);

        vTwoleft = findViewById(R.id.v_twoleft);
        vTwoRight = findViewById(R.id.v_tworight);
        vThreeLeft = findViewById(R.id.v_threeleft);

        // One Bundle object becomes the arguments of all three fragments, so each reads the same
        // status and reason.
        Bundle bundle = new Bundle();
        bundle.putInt("status",status);
        bundle.putString("reason",reason);
        sellerFra = new SellerMessageFragment();
        sellerFra.setArguments(bundle);

        accountFra = new AccountMessageFragment();
        accountFra.setArguments(bundle);
        statusFra = new StatusMessageFragment();
        statusFra.setArguments(bundle);
        fragments.add(sellerFra);
        fragments.add(accountFra);
        fragments.add(statusFra);

        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        // Only the starting step is added now; the others are added by setStatusView on their
        // first visit. Example: status 5 gives currentTabIndex 1, so AccountMessageFragment is
        // added first.
        transaction.add(R.id.frame,fragments.get(currentTabIndex)).commit();

        // Here index equals currentTabIndex, so this call only colors the indicator and runs no
        // fragment transaction.
        setStatusView(currentTabIndex);
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            toolbar.setTitle("商家认证");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On step two the toolbar arrow steps back to step one; on step one or three
                    // it closes the activity.
                    if(currentTabIndex == 1){
                        setStatusView(0);
                    }else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void click(View view) {

    }

    /**
     * 设置认证状态
     * @param index
     */
    public void setStatusView(int index){
        // index must be 0, 1 or 2, because it also indexes the three-entry fragments list. Step
        // one has no indicator views of its own here, so only steps two and three are recolored.
        if(index == 0){
            tvTwonumber.setBackgroundResource(R.drawable.tv_circle_gray);
            tvTwonumber.setTextColor(getResources().getColor(R.color.color_a0a0a0));
            vTwoleft.setBackgroundColor(getResources().getColor(R.color.color_e8e8e8));
            vTwoRight.setBackgroundColor(getResources().getColor(R.color.color_e8e8e8));
            tvTwohint.setTextColor(getResources().getColor(R.color.color_a0a0a0));
            tvThreenumber.setBackgroundResource(R.drawable.tv_circle_gray);
            tvThreenumber.setTextColor(getResources().getColor(R.color.color_a0a0a0));
            vThreeLeft.setBackgroundColor(getResources().getColor(R.color.color_e8e8e8));
            tvThreehint.setTextColor(getResources().getColor(R.color.color_a0a0a0));

        }else if(index == 1){
            // Step two's circle, text and both connecting lines take the theme color, while step
            // three stays gray.
            tvTwonumber.setBackgroundResource(R.drawable.theme_cicle);
            tvTwonumber.setTextColor(getResources().getColor(R.color.color_323232));
            vTwoleft.setBackgroundColor(getResources().getColor(R.color.theme_color));
            vTwoRight.setBackgroundColor(getResources().getColor(R.color.theme_color));
            tvTwohint.setTextColor(getResources().getColor(R.color.color_323232));
            tvThreenumber.setBackgroundResource(R.drawable.tv_circle_gray);
            tvThreenumber.setTextColor(getResources().getColor(R.color.color_a0a0a0));
            vThreeLeft.setBackgroundColor(getResources().getColor(R.color.color_e8e8e8));
            tvThreehint.setTextColor(getResources().getColor(R.color.color_a0a0a0));

        }else if(index == 2){
            // Steps two and three are both highlighted once the review step is reached.
            tvTwonumber.setBackgroundResource(R.drawable.theme_cicle);
            tvTwonumber.setTextColor(getResources().getColor(R.color.color_323232));
            vTwoleft.setBackgroundColor(getResources().getColor(R.color.theme_color));
            vTwoRight.setBackgroundColor(getResources().getColor(R.color.theme_color));
            tvTwohint.setTextColor(getResources().getColor(R.color.color_323232));
            tvThreenumber.setBackgroundResource(R.drawable.theme_cicle);
            tvThreenumber.setTextColor(getResources().getColor(R.color.color_323232));
            vThreeLeft.setBackgroundColor(getResources().getColor(R.color.theme_color));
            tvThreehint.setTextColor(getResources().getColor(R.color.color_323232));

        }
        // Asking for the step already shown only recolors the indicator and touches no fragment.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            // The current step is hidden rather than removed, so its fragment and views stay alive
            // for a later return.
            if (fragments.get(currentTabIndex).isAdded()) {
                trx.hide(fragments.get(currentTabIndex));
            }
            // A step shown for the first time is added here; later visits only show it again.
            if (!fragments.get(index).isAdded()) {
                trx.add(R.id.frame, fragments.get(index));
            }
            // commitAllowingStateLoss does not throw if the activity has already saved its state,
            // but the swap is then not kept if the activity is recreated.
            trx.show(fragments.get(index)).commitAllowingStateLoss();
        }
        currentTabIndex = index;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key mirrors the toolbar arrow: on step two it returns to step one and
        // reports the key as handled; in every other case the superclass decides.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && currentTabIndex == 1) {
            setStatusView(0);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Crop results go only to the step on screen, to step one's or step two's crop handler;
        // results arriving while step three shows are not forwarded. The instanceof checks guard
        // the casts, since the fields are typed as BaseCommonFragment.
        if(currentTabIndex == 0 && sellerFra instanceof SellerMessageFragment){
            CropHelper.handleResult(((SellerMessageFragment) sellerFra).cropHandler, requestCode, resultCode, data);
        }else if(currentTabIndex == 1 && accountFra instanceof AccountMessageFragment){
            CropHelper.handleResult(((AccountMessageFragment) accountFra).cropHandler, requestCode, resultCode, data);
        }
    }
}
