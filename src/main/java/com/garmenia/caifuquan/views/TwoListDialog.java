/*
 * A full-width dialog at the bottom of the screen shows two linked lists. The left list shows each
 * Data's mainData; the right list shows the subDatas of the selected entry. setDatas fills both
 * lists, showing the first entry's sub-items with nothing selected. Tapping a main row highlights
 * it, swaps in that row's sub-items and preselects the first one. Tapping a sub row changes
 * selectSubStr. OK requires both selections to be non-empty, then shows a toast naming them and
 * dismisses. The adapters hold mainDatas and subDatas by reference, so both lists are changed in
 * place.
 */
package com.garmenia.caifuquan.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.base.util.DensityUtil;
import com.garmenia.caifuquan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义 两级联动的列表对话框：主列表的每一项对应一组子列表数据
 */
public class TwoListDialog extends Dialog {


    private Context mContext;
    private View ContentView;
    private ListView listView;
    private ListView subListView;
    private Button btn_Cancel;
    private Button btn_Ok;
    private TextView tv_title;
    private MainAdapter mainAdapter;
    private SubAdapter subAdapter;

    /**
     * Kept so that a main-row click can fetch the matching subDatas; index i here lines up with
     * index i in mainDatas.
     */
    private List<Data> datas;
    private List<String> mainDatas = new ArrayList<>();
    private List<String> subDatas = new ArrayList<>();
    /**
     * Both start null. setDatas resets them, the adapters' click handlers set them, and OK checks
     * them.
     */
    private String selectMainStr;
    private String selectSubStr;

    public TwoListDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TwoListDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public TwoListDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        ContentView = getLayoutInflater().inflate(R.layout.dialog_two_listview, null);
        btn_Cancel = ContentView.findViewById(R.id.btn_cancel);
        tv_title = ContentView.findViewById(R.id.tv_title);
        btn_Ok = ContentView.findViewById(R.id.btn_ok);
        listView = ContentView.findViewById(R.id.lv_listview);
        subListView = ContentView.findViewById(R.id.sub_listview);
        mainAdapter = new MainAdapter(mContext, mainDatas);
        subAdapter = new SubAdapter(mContext, subDatas);
        listView.setAdapter(mainAdapter);
        subListView.setAdapter(subAdapter);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        //获取对话框所在的窗体
        Window widowDialog = TwoListDialog.this.getWindow();
        android.view.WindowManager.LayoutParams layoutParams = widowDialog.getAttributes();
        // Anchored at the bottom edge and centered horizontally.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        widowDialog.setAttributes(layoutParams);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The dialog uses the full screen width, e.g. 1080 px, with a fixed 300 dp height.
        int width = dm.widthPixels * 1;
        this.setContentView(ContentView, new RelativeLayout.LayoutParams(width, DensityUtil.dipToPixels(context, 300)));

        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwoListDialog.this.dismiss();
            }
        });

        btn_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats null and "" alike, so an empty label in either list
                // also blocks OK.
                if (TextUtils.isEmpty(selectMainStr) || TextUtils.isEmpty(selectSubStr)) {
                    Toast.makeText(mContext, "请先选择数据", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "你选择了" + selectMainStr + ";" + selectSubStr, Toast.LENGTH_SHORT).show();
                    TwoListDialog.this.dismiss();
                }
            }
        });


    }

    /**
     * 设置数据源
     *
     * @param datas 主数据及其对应的子数据
     */
    public void setDatas(List<Data> datas) {
        this.datas = datas;
        // A null or empty list is ignored, leaving the previous content and selection on screen.
        if (datas != null && datas.size() > 0) {
            mainDatas.clear();
            subDatas.clear();
            // A choice made in the old data does not carry over to the new one.
            selectMainStr = null;
            selectSubStr = null;
            mainAdapter.selectPosition = -1;
            subAdapter.setSelectPosition(-1);
            for (int i = 0; i < datas.size(); i++) {
                mainDatas.add(datas.get(i).getMainData());
                // Only the first entry's sub-items are preloaded, but no main row is selected.
                // Tapping a sub row alone therefore still leads OK to the "select first" toast.
                if (i == 0) {
                    subDatas.addAll(datas.get(i).getSubDatas());
                }
            }
            // Both adapters are notified because both backing lists were rebuilt in place.
            mainAdapter.notifyDataSetChanged();
            subAdapter.notifyDataSetChanged();
        }
    }

    private class MainAdapter extends BaseAdapter {

        private List<String> mDatas;
        private Context mContext;
        private LayoutInflater layoutInflater;
        /**
         * -1 means no row is highlighted. setDatas writes this field directly to clear the
         * highlight.
         */
        private int selectPosition = -1;

        public MainAdapter(Context context, List<String> datas) {
            mContext = context;
            mDatas = datas;
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view is reused only if its tag is this adapter's ViewHolder; otherwise a
            // fresh row is inflated.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = layoutInflater.inflate(R.layout.item_textview, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_content = convertView.findViewById(R.id.tv_kh);
                convertView.setTag(viewHolder);
            }
            viewHolder.tv_content.setText(mDatas.get(position));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a tap whose position is past the end of the current datas, e.g. from
                    // a row bound before the list shrank.
                    if (datas == null || datas.size() <= position) {
                        return;
                    }
                    selectPosition = position;
                    notifyDataSetChanged();
                    selectMainStr = datas.get(position).getMainData();
                    subDatas.clear();
                    subDatas.addAll(datas.get(position).getSubDatas());
                    // For example, tapping a main row whose sub-items are ["A","B"] highlights sub
                    // row 0 and sets selectSubStr to "A". With no sub-items, position 0 matches no
                    // row and selectSubStr stays null, so OK refuses.
                    subAdapter.setSelectPosition(0);
                    // 子列表默认选中第一项
                    selectSubStr = subDatas.isEmpty() ? null : subDatas.get(0);
                    subAdapter.notifyDataSetChanged();

                }
            });

            // The highlight is worked out again on every bind, because a recycled view may carry
            // the colour of a previously selected row.
            if (position == selectPosition) {
                //当position == selectPosition时 设置颜色
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
            } else {
                //设置其他颜色
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView tv_content;
        }
    }

    private class SubAdapter extends BaseAdapter {

        private List<String> mDatas;
        private Context mContext;
        private LayoutInflater layoutInflater;
        /**
         * Set to 0 after a main-row tap and to -1 by setDatas; -1 highlights nothing.
         */
        private int selectPosition = -1;

        public SubAdapter(Context context, List<String> datas) {
            mContext = context;
            mDatas = datas;
            layoutInflater = LayoutInflater.from(mContext);
        }

        /**
         * Only stores the index. Callers must call notifyDataSetChanged themselves for the
         * highlight to redraw.
         */
        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        @Override
        public int getCount() {
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = layoutInflater.inflate(R.layout.item_textview, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_content = convertView.findViewById(R.id.tv_kh);
                convertView.setTag(viewHolder);
            }
            viewHolder.tv_content.setText(mDatas.get(position));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped index and redraws so that only this row keeps the theme
                    // colour.
                    selectPosition = position;
                    notifyDataSetChanged();
                    // mDatas is the shared subDatas list, so this reads the sub-item that is
                    // currently displayed.
                    selectSubStr = mDatas.get(position);
                }
            });
            if (position == selectPosition) {
                //当position == selectPosition时 设置颜色
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
            } else {
                //设置其他颜色
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView tv_content;
        }
    }


    /**
     * One main label with its list of sub-options, the unit that setDatas takes. It implements
     * Serializable, so instances can be placed in a Bundle or Intent.
     */
    public static class Data implements Serializable {

        private String mainData;
        private List<String> subDatas;

        public String getMainData() {
            return mainData;
        }

        public void setMainData(String mainData) {
            this.mainData = mainData;
        }

        public List<String> getSubDatas() {
            return subDatas;
        }

        public void setSubDatas(List<String> subDatas) {
            this.subDatas = subDatas;
        }
    }
}
