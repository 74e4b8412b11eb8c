/*
 * Title bar widget: a LinearLayout that inflates its own layout into itself and keeps references
 * to a left button, a right button and a center title. Each setter acts directly on one of those
 * three views, so inflation must finish first. In the layout editor preview inflation is skipped,
 * which leaves the fields null, and any setter then throws a NullPointerException.
 */
package com.normelor.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.R;

public class TitleBarView extends LinearLayout {

    Button LeftBtn;
    Button RightBtn;
    TextView CenterTitle;
    private static final int ICON_HEIGHT = 30;
    private Context mContext;

    public TitleBarView(Context context) {
        super(context);
        initView(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // Skipped in the layout editor preview
    private void initView(Context context) {
        if (!this.isInEditMode()) {
            mContext = context;
            // Passing this as the root attaches the inflated children to this layout, which is
            // what lets the findViewById calls below find them.
            LayoutInflater.from(mContext).inflate(R.layout.view_titilebar, this);
            LeftBtn = findViewById(R.id.btn_left);
            RightBtn = findViewById(R.id.btn_right);
            CenterTitle = findViewById(R.id.tv_center);
        }
    }

    /**
     * Each argument is a View visibility constant such as VISIBLE or GONE. The parameters run
     * left, center, right, so the middle value goes to the title.
     */
    public void setCommonTitle(int LeftVisibility, int centerTextVisibility, int rightVisibility) {
        LeftBtn.setVisibility(LeftVisibility);
        RightBtn.setVisibility(rightVisibility);
        CenterTitle.setVisibility(centerTextVisibility);
    }

    public void setBtnLeft(@DrawableRes int icon, @StringRes int txtRes) {
        Drawable img = ContextCompat.getDrawable(mContext, icon);
        // Uses the drawable's own size and places it at the start of the button, before the text.
        LeftBtn.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        LeftBtn.setText(txtRes);
    }

    public void setBtnLeft(@DrawableRes int icon) {
        Drawable drawable = ContextCompat.getDrawable(mContext, icon);
        LeftBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setBtnLeftText(@StringRes int res) {
        LeftBtn.setText(res);
    }

    public void setBtnLeftText(String text) {
        LeftBtn.setText(text);
    }

    public void setBtnRight(@DrawableRes int icon, int txtRes) {
        RightBtn.setText(txtRes);
        Drawable drawable = ContextCompat.getDrawable(mContext, icon);
        // Unlike the left button, the icon sits at the end, after the text.
        RightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setBtnRight(int icon) {
        Drawable drawable = ContextCompat.getDrawable(mContext, icon);
        RightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setTextSize(int sizeRes) {
        // The value goes to TextView.setTextSize as scaled pixels and is not resolved as a
        // resource, so pass a number such as 16 rather than an R.dimen id.
        RightBtn.setTextSize(sizeRes);
        CenterTitle.setTextSize(sizeRes);
        LeftBtn.setTextSize(sizeRes);
    }

    public void setBtnRightText(@StringRes int txtRes) {
        RightBtn.setText(txtRes);
        // Clears any icon set through setBtnRight, so the button shows text only.
        RightBtn.setCompoundDrawables(null, null, null, null);
    }

    public void setBtnRightText(String txt) {
        RightBtn.setText(txt);
        RightBtn.setCompoundDrawables(null, null, null, null);
    }

    public void setTitleText(@StringRes int txtRes) {
        CenterTitle.setText(txtRes);
    }

    public void setTitleTextColor(int id) {
        // id must be a color resource id, not a color value; an ARGB int would fail the resource
        // lookup.
        CenterTitle.setTextColor(getResources().getColor(id));
    }

    public void setTitleText(String title) {
        CenterTitle.setText(title);
    }

    public void setTitleLeftDrawable(@DrawableRes int resid) {
        Drawable img = ContextCompat.getDrawable(mContext, resid);
        CenterTitle.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
    }

    public void setBtnLeftOnclickListener(OnClickListener listener) {
        LeftBtn.setOnClickListener(listener);
    }

    public void setBtnRightOnclickListener(OnClickListener listener) {
        RightBtn.setOnClickListener(listener);
    }

    public Button getLeftBtn() {
        return LeftBtn;
    }

    public void setLeftBtn(Button leftBtn) {
        // Replaces only the reference. The inflated button stays on screen, and later setters act
        // on the new object instead.
        LeftBtn = leftBtn;
    }

    public Button getRightBtn() {
        return RightBtn;
    }

    public void setRightBtn(Button rightBtn) {
        RightBtn = rightBtn;
    }

    public TextView getCenterTitle() {
        return CenterTitle;
    }

    public void setCenterTitle(TextView centerTitle) {
        CenterTitle = centerTitle;
    }

    public void hideRightBtn() {
        // GONE also frees the space the button took, unlike INVISIBLE.
        RightBtn.setVisibility(GONE);
    }
}
