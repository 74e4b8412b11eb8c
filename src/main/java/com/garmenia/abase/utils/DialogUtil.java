/*
 * Builds the app's dialogs from its own layouts in the loading_dialog style: centred content or
 * progress, confirm, one- or two-field input, a date picker and bottom menus. The confirm, input
 * and date builders call show() before returning, while the centre and menu builders only build
 * the dialog and leave show() to the caller. Private helpers hide an empty title, make a view
 * dismiss the dialog, and place a menu at the bottom at full width. Every ok or menu-entry handler
 * dismisses the dialog before calling the caller's listener, except in the photo menu, whose
 * listeners are attached as given.
 */
package com.garmenia.abase.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.garmenia.caifuquan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The app's dialogs. The show* methods show the dialog at once; the get* methods return it for the
 * caller to show.
 */
public class DialogUtil {

    /**
     * Called by showConfirmTwoInputDialog with the carrier text first and the waybill number
     * second.
     */
    public interface TwoInputClickListner {
        void onResult(String text1, String text2);
    }

    /** A dialog holding the given view, centred. */
    public static Dialog getCenterDialog(Activity activity, View view, boolean cancelable) {
        // One flag drives both the back key and a touch outside the dialog.
        Dialog dialog = new Dialog(activity, R.style.loading_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /** A spinner with an optional message. */
    public static Dialog getCenterProgressDialog(Context context, String msg, boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(R.layout.abase_dialog_progress, null);
        TextView tvMsg = view.findViewById(R.id.tv_message);
        // With an empty msg the text view is removed from the layout and only the spinner shows.
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(msg);
        }
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        // A touch outside never closes the progress dialog, even when it is cancelable, so only
        // the back key can close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** "取消" / "确定"; the listener runs on 确定. */
    public static Dialog showConfirmDialog(Context context, String msg, View.OnClickListener listener) {
        // The general overload takes title, msg, okText, cancelText, so "确定" is passed as okText
        // and "取消" as cancelText.
        return showConfirmDialog(context, null, msg, "确定", "取消", listener);
    }

    /** A notice with a single button, which must be pressed (not cancelable). */
    public static Dialog showConfirmDialog(Context context, String msg, String btnText, View.OnClickListener listener) {
        // A null cancelText hides the cancel button. Because the dialog is already shown when
        // setCancelable(false) runs, from then on the back key cannot close it.
        Dialog dialog = showConfirmDialog(context, null, msg, btnText, null, listener);
        dialog.setCancelable(false);
        return dialog;
    }

    /** Buttons left = cancelText, right = okText; the listener runs on the right one. */
    public static Dialog showConfirmDialog(Context context, String msg, String cancelText, String okText, View.OnClickListener listener) {
        // This overload takes cancelText before okText, while the general one takes okText first,
        // hence the swapped order.
        return showConfirmDialog(context, null, msg, okText, cancelText, listener);
    }

    /**
     * Title (hidden when empty), message and two buttons; a null cancelText leaves only the ok
     * button. Either button closes the dialog, the ok button then runs the listener.
     */
    public static Dialog showConfirmDialog(Context context, String title, String msg, String okText, String cancelText,
                                           final View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.abase_dialog_confirm, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(view);
        setTitle(view, title);
        ((TextView) view.findViewById(R.id.tv_message)).setText(msg);
        TextView ok = view.findViewById(R.id.btn_ok);
        TextView cancel = view.findViewById(R.id.btn_cancel);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so a listener that opens another dialog or leaves the
                // screen does so with this one already gone.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Only null hides the button and its divider line; an empty string still shows an empty
        // button.
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
            view.findViewById(R.id.v_btn_line).setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(dismissOnClick(dialog));
        }
        dialog.show();
        return dialog;
    }

    /**
     * One text field prefilled with text; on 确定 the listener gets the EditText itself. numberOnly
     * restricts the input to digits.
     */
    public static Dialog showConfirmInputDialog(Context context, String title, String hint, String text, boolean numberOnly,
                                                final View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.abase_dialog_input, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(view);
        setTitle(view, title);
        final EditText input = view.findViewById(R.id.et_input);
        input.setHint(hint);
        if (numberOnly) {
            // Digits only, so the text the listener reads is made of numbers or is empty.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (!TextUtils.isEmpty(text)) {
            input.setText(text);
            // The cursor goes to the end of the prefilled text so typing continues it.
            input.setSelection(input.getText().length());
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(dismissOnClick(dialog));
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener gets the EditText rather than the pressed button, so the caller
                // reads the entered text from the view it is given.
                listener.onClick(input);
            }
        });
        dialog.show();
        return dialog;
    }

    /** Carrier and waybill number of a return parcel; on 确定 the listener gets both texts trimmed. */
    public static Dialog showConfirmTwoInputDialog(Context context, final TwoInputClickListner listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.abase_dialog_input, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(view);
        setTitle(view, "填写退货物流");
        final EditText input1 = view.findViewById(R.id.et_input);
        final EditText input2 = view.findViewById(R.id.et_input2);
        input1.setHint("物流公司");
        input2.setHint("运单号");
        // showConfirmInputDialog never touches et_input2, so its visibility there comes from the
        // layout; here it is made visible.
        input2.setVisibility(View.VISIBLE);
        view.findViewById(R.id.btn_cancel).setOnClickListener(dismissOnClick(dialog));
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both texts are trimmed before they are passed on and may be empty, because the
                // button does not check them.
                listener.onResult(input1.getText().toString().trim(), input2.getText().toString().trim());
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Date picker starting at the "yyyy-MM-dd" date in textView (today otherwise). The picked date
     * is written into textView, which is then passed to the listener.
     */
    public static Dialog showDateDialog(Context context, String title, final TextView textView, final View.OnClickListener listener) {
        // One format both reads the starting date and writes the picked date, so text written here
        // parses on the next open.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final Calendar calendar = Calendar.getInstance();
        try {
            // Text that does not parse, such as an empty field, throws ParseException, and the
            // calendar keeps the current date.
            calendar.setTime(format.parse(textView.getText().toString()));
        } catch (ParseException e) {
            // not a date yet: start at today
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, like Calendar's, so it is stored without
                // adjustment.
                calendar.set(year, month, dayOfMonth);
                textView.setText(format.format(calendar.getTime()));
                // The TextView already holds the new date when the listener receives it.
                listener.onClick(textView);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
        return dialog;
    }

    /**
     * Bottom menu "从相册选择" / "拍照" / "取消". The two listeners close the dialog themselves (so a
     * refused permission can keep it open).
     */
    public static Dialog getTakePhotoDialog(Activity activity, View.OnClickListener galleryListener, View.OnClickListener cameraListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.abase_dialog_menu, null);
        // getBottomDialog has already wired "取消" to dismiss.
        Dialog dialog = getBottomDialog(activity, view);
        TextView first = view.findViewById(R.id.tv_first);
        TextView second = view.findViewById(R.id.tv_second);
        first.setText("从相册选择");
        second.setText("拍照");
        // Attached as given, so the menu stays open until these listeners dismiss it.
        first.setOnClickListener(galleryListener);
        second.setOnClickListener(cameraListener);
        return dialog;
    }

    /** Bottom menu with two entries and "取消"; picking an entry closes the menu, then runs its listener. */
    public static Dialog getTakeMenuDialog(Activity activity, String firstText, String secondText,
                                           final View.OnClickListener firstListener, final View.OnClickListener secondListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.abase_dialog_menu, null);
        final Dialog dialog = getBottomDialog(activity, view);
        TextView first = view.findViewById(R.id.tv_first);
        TextView second = view.findViewById(R.id.tv_second);
        first.setText(firstText);
        second.setText(secondText);
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the entry's listener runs.
                dialog.dismiss();
                firstListener.onClick(v);
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                secondListener.onClick(v);
            }
        });
        return dialog;
    }

    private static Dialog getBottomDialog(Activity activity, View view) {
        Dialog dialog = new Dialog(activity, R.style.loading_dialog);
        dialog.setContentView(view);
        // A touch outside the menu closes it, as "取消" does.
        dialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.tv_cancel).setOnClickListener(dismissOnClick(dialog));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Gravity and layout apply to the window, which is null-checked because getWindow()
            // may return null.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static void setTitle(View view, String title) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // Used by the confirm and input dialogs: an empty or null title removes the title view.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
    }

    private static View.OnClickListener dismissOnClick(final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
    }
}
