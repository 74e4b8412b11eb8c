package com.normelor.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of every fragment: keeps the root view in baseView and the host context, and hands the
 * clicks of the views it listens to to click(View).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();
    protected View baseView;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected abstract void initView();

    protected abstract void click(View v);

    @Override
    public void onClick(View v) {
        click(v);
    }
}
