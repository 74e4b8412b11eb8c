/*
 * Shows a single wheel of options in a dialog and hands the chosen option to a callback when the
 * complete button is pressed. The constructor stores the option array, the initial selection and
 * the callback. onCreate builds the wheel from the array and positions it on the initial
 * selection, or on the first entry when that selection is null. onChanged keeps the current option
 * in step with the wheel, and onClick either just dismisses or reports that option and then
 * dismisses.
 */
package com.garmenia.abase.views.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.normelor.base.util.DensityUtil;
import com.garmenia.caifuquan.R;

/**
 * 一个wheelview 的dialog
 */
public class OneWheelDialog<T> extends Dialog implements OnWheelChangedListener, View.OnClickListener {
    //  定义一个接口  完成监听
    public interface OnCompleteListener<T> {
        void onComplete(T option);
    }

    private WheelView wheelView;
    private Button cancel, complete;//  取消 和 完成 按钮

    private Context context;
    private Resources resources;
    private OnCompleteListener completeListener;
    private T[] optionses;//  可选的参数
    /**
     * Starts as the caller's initial selection and is replaced by the wheel's current entry on
     * each change, so it is what onComplete receives.
     */
    private T options;//  当前选中的

    public OneWheelDialog(Context context, T[] optionses, T options, OnCompleteListener completeListener) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.resources = context.getResources();
        this.completeListener = completeListener;
        this.optionses = optionses;
        this.options = options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = (int) (dm.widthPixels * 0.8);
        final View timepickerview = LayoutInflater.from(this.context)
                .inflate(R.layout.dialog_wheel1, null);
        setContentView(timepickerview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheelView = findViewById(R.id.wheelview);
        cancel = findViewById(com.normelor.base.R.id.btn_cancel);
        complete = findViewById(R.id.btn_complete);
        int valueSize = DensityUtil.sp2px(context, 28);
        int itemSize = DensityUtil.sp2px(context, 22);
        wheelView.TEXT_SIZE_VALUE = valueSize;
        wheelView.TEXT_SIZE_ITEM = itemSize;
        wheelView.setAdapter(new ArrayWheelAdapter<>(optionses));
        if (options!=null){
            for (int i = 0; i < optionses.length; i++) {
                // Matches by identity or equals. If no entry matches, setCurrentItem is not called
                // and options keeps the caller's value until the wheel turns.
                if (options==optionses[i]||options.equals(optionses[i])) {
                    //  设置选中项
                    wheelView.setCurrentItem(i);
                    break;
                }
            }
        }else {
            //如果为空  默认选中第一个
            wheelView.setCurrentItem(0);
            // optionses must hold at least one entry here. With a null initial value, the first
            // entry becomes the reported option even if the wheel is never turned.
            options=optionses[0];
        }
        cancel.setOnClickListener(this);
        complete.setOnClickListener(this);
        wheelView.addChangingListener(this);
        wheelView.setVisibleItems(4);
        isSetting = false;
    }

    private boolean isSetting = true;

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        int pCurrent = wheelView.getCurrentItem();
        // Reads the position back from the wheel rather than using newValue, and maps it to the
        // same index in the option array.
        options = optionses[pCurrent];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.normelor.base.R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_complete:
                // Reports the last tracked option, then closes the dialog.
                completeListener.onComplete(options);
                dismiss();
                break;
        }
    }
}
