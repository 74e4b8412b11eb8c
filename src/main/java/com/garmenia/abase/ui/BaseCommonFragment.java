/*
 * Abstract base for the app's fragments that builds the fragment's view once and reuses it.
 * onCreateView inflates getLayoutId(), optionally under a title bar and divider line, and calls
 * initView() only on that first build. On later calls it empties the cached baseView's old parent
 * and returns the same view. Like the activity base, it owns a loading dialog built on first use
 * and a popup dismissed in onPause, and it reports analytics page events only when hosted by
 * BaseCommonFragmentActivity.
 */
package com.garmenia.abase.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.normelor.base.BaseFragment;
import com.normelor.base.view.TitleBarView;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.caifuquan.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public abstract class BaseCommonFragment extends BaseFragment {

	protected TitleBarView titleBarView;
	private Dialog loadingDialog;
	protected PopupWindow popupWindow;
	
	private boolean uMengEnabled = true;
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the support library's child fragment manager so a reattached fragment gets a fresh one
        try {
            // A missing field or denied access is rethrown unchecked, so onDetach then throws
            // instead of completing.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected abstract int getLayoutId();

	protected abstract boolean showTitleBar();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// baseView is reused whenever the view is recreated. Its old parent is emptied with
		// removeAllViews so the same View can go into the new container without an
		// already-has-parent error.
		if (baseView != null) {
			ViewGroup parent = (ViewGroup) baseView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		} else {
			// titleBarView is assigned only on this path and stays null when showTitleBar()
			// returns false.
			if(showTitleBar()){
				View titleBarLayout = getLayoutInflater(savedInstanceState).inflate(R.layout.abase_titlebar, null);
				titleBarView  = titleBarLayout.findViewById(R.id.titleBar);
				View lineLayout =  getLayoutInflater(savedInstanceState).inflate(R.layout.abase_common_line, null);
				titleBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				titleBarView.getCenterTitle().setTextColor(getResources().getColor(com.normelor.base.R.color.black));
				titleBarView.setBtnLeft(R.mipmap.back);
				titleBarView.setBtnLeftText("");
                titleBarView.getRightBtn().setTextColor(Color.BLACK);
				
				LinearLayout content = new LinearLayout(getActivity());
				LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				content.setLayoutParams(rootParam);
				content.setOrientation(LinearLayout.VERTICAL);
				content.setPadding(0, 0, 0, 0);
				content.addView(titleBarLayout);
				content.addView(lineLayout);
				// The null parent drops the layout root's own layout_ attributes, so rootParam
				// replaces them.
				content.addView(getLayoutInflater(savedInstanceState).inflate(getLayoutId(), null), rootParam);
				baseView = content;
			}
			else{
				baseView = getLayoutInflater(savedInstanceState).inflate(getLayoutId(), null);
			}
			// Runs only on the first build, so view setup is not repeated when the cached view is
			// returned.
			initView();
		}
		return baseView;
	}


	
	protected void showLoadingDialog(String msg) {
		if (getActivity() == null
				|| getActivity().isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			// Built once with the first caller's msg. Later calls reuse it unchanged, and the null
			// check below covers a dialog that was not created.
			loadingDialog =  DialogUtil.getCenterProgressDialog(getActivity(), msg, true);
		}
		if (loadingDialog != null) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	protected void dismissLoadingDialog() {
		// Unlike showLoadingDialog, there is no isFinishing check here, only a check that the
		// fragment is still attached.
		if (getActivity() == null) {
			return;

		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getActivity()!=null){
			// Page events need both a BaseCommonFragmentActivity host and the flag. onPause checks
			// the same two conditions, so starts and ends stay paired as long as the flag doesn't
			// change in between.
			if (getActivity() instanceof BaseCommonFragmentActivity
					&& isuMengEnabled()) {
				MobclickAgent.onPageStart(this.getClass().getSimpleName());
			}
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		if(getActivity()!=null){
			if (getActivity() instanceof BaseCommonFragmentActivity
					&& isuMengEnabled()) {
				MobclickAgent.onPageEnd(this.getClass().getSimpleName());
			}
		}
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
		// The popup is dropped on every pause, so subclasses must rebuild it after resuming.
		popupWindow = null;
	}
	
	public boolean isuMengEnabled() {
		return uMengEnabled;
	}


	public void setuMengEnabled(boolean uMengEnabled) {
		this.uMengEnabled = uMengEnabled;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
