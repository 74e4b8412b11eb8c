/*
 * A centered dialog searches branch banks by keyword. Every text change or submit in the
 * SearchView stores the text in searchKey and calls getData, which posts the bank name and key
 * asynchronously and replaces the contents of bankBeanList with the returned "list" array. The
 * adapter holds that same list, so refilling it and notifying redraws the results. Tapping a row
 * copies its branch name into the search box. OK posts an EventBus Message carrying the box text
 * and then dismisses. getData reads bank on every request, so setBank takes effect from the next
 * search.
 */
package com.garmenia.caifuquan.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.Logger;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.BranchBankBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 支行搜索
 */
public class SearchDialog extends Dialog {

    private Context context;
    private View ContentView;
    private SearchView searchView;
    private ListView lv_result;
    private BranchBankAdapter adapter;

    /**
     * The edit field inside the SearchView, looked up by id name in init; it may be null, which is
     * why the OK handler checks it.
     */
    private SearchView.SearchAutoComplete mEdit;
    private Button btn_cancel;
    private Button btn_ok;
    /**
     * The last query text, sent as the "key" parameter; it starts as an empty string.
     */
    private String searchKey = "";

    /**
     * Shared with the adapter by reference, so it must be changed in place (clear/addAll) rather
     * than reassigned.
     */
    private List<BranchBankBean> bankBeanList = new ArrayList<>();
    /**
     * Sent as the "bank" parameter; it stays null until setBank is called.
     */
    private String bank;

    public SearchDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SearchDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public SearchDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    /**
     * 设置开户支行
     *
     * @param branchBank 开户支行
     */
    public void setBranchBank(String branchBank) {
        // A null or empty value leaves the box and searchKey as they were.
        if (!TextUtils.isEmpty(branchBank)) {
            searchKey = branchBank;
            mEdit.setText(searchKey);
            // Puts the cursor after the text; for a 6-character name the selection index is 6.
            mEdit.setSelection(searchKey.length());
        }
    }

    private void init(Context context) {
        this.context = context;
        // Inflated with no parent; the dialog size is set later by setContentView with explicit
        // layout params.
        ContentView = getLayoutInflater().inflate(R.layout.dialog_search, null);
        searchView = ContentView.findViewById(R.id.search_bar);
        // Expanded at once, so the edit field shows without first tapping the search icon.
        searchView.setIconified(false);// 设置searchView处于展开状态
        searchView.setIconifiedByDefault(true);//默认为true在框内，设置false则在框外
        lv_result = ContentView.findViewById(R.id.lv_result);
        adapter = new BranchBankAdapter(context, bankBeanList);
        lv_result.setAdapter(adapter);

        btn_cancel = ContentView.findViewById(R.id.btn_cancel);
        btn_ok = ContentView.findViewById(R.id.btn_complete);


        // Resolves the SearchView's inner edit field id by name within the app package; if the
        // name is not found, getIdentifier returns 0 and mEdit ends up null.
        int editViewId = context.getResources().getIdentifier("search_src_text", "id", context.getPackageName());
        mEdit = searchView.findViewById(editViewId);
        if (mEdit != null) {
            mEdit.setBackgroundResource(R.drawable.select_search_edit_text_bg);
            mEdit.setHintTextColor(context.getResources().getColor(R.color.gray));
            mEdit.setTextColor(context.getResources().getColor(R.color.black));
            mEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mEdit.setHint("输入关键字");
        }
        //设置监听
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchKey = query;
                getData();
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchKey = newText;
                // Each keystroke starts a new request. Responses are not tied to the query that
                // caused them, so whichever arrives last fills the list.
                getData();
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.setCanceledOnTouchOutside(false);
        // With both flags off, only the two buttons close the dialog; the back key and outside
        // taps do nothing.
        this.setCancelable(false);
        //获取对话框所在的窗体
        Window widowDialog = SearchDialog.this.getWindow();
        android.view.WindowManager.LayoutParams layoutParams = widowDialog.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        widowDialog.setAttributes(layoutParams);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is 80% of the screen, e.g. 1080 px × 0.80 = 864 px; the height is a fixed 300
        // dp.
        int width = (int) (dm.widthPixels * 0.80);
        this.setContentView(ContentView, new RelativeLayout.LayoutParams(width, DensityUtil.dipToPixels(context, 300)));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialog.this.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEdit != null) {
                    String khzh = mEdit.getText().toString();
                    Message message = Message.obtain();
                    // Receivers recognise the chosen branch by what == 1001 and read the branch
                    // name string from obj.
                    message.what = 1001;
                    message.obj = khzh;
                    EventBus.getDefault().post(message);
                }
                SearchDialog.this.dismiss();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        //bank 银行名称；key 查询关键字
        List<Param> params = new ArrayList<>();
        // The parameters are passed through CommonHttpParams.getSortParams before the request is
        // posted.
        params.add(new Param("bank", bank));
        params.add(new Param("key", searchKey));
        HttpUtils.postAsyn(HttpUrls.getBranchbank, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e("SearchDialog", e.getMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                try {
                    // Only a non-null response with result code 1 and non-null data updates the
                    // list; any other response keeps the previous results.
                    if (response != null && response.getResult() == 1 && response.getData() != null) {
                        // When there is no "list" key, the current results also stay as they are.
                        if (response.getData().has("list")) {
                            JsonArray jsonArray = response.getData().get("list").getAsJsonArray();
                            List<BranchBankBean> blist = new Gson().fromJson(jsonArray, new TypeToken<List<BranchBankBean>>() {
                            }.getType());
                            // The list is refilled in place so the adapter's reference stays
                            // valid. An empty array empties the list.
                            bankBeanList.clear();
                            bankBeanList.addAll(blist);
                            adapter.notifyDataSetChanged();

                        }
                    }
                } catch (Exception e) {
                    // A parse failure is thrown before clear(), so the old results stay on screen.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 适配器
     */
    private class BranchBankAdapter extends BaseAdapter {

        private List<BranchBankBean> branchBankBeen;
        private Context mContext;

        public BranchBankAdapter(Context context, List<BranchBankBean> bankBeen) {
            branchBankBeen = bankBeen;
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return branchBankBeen == null ? 0 : branchBankBeen.size();
        }

        @Override
        public Object getItem(int position) {
            return branchBankBeen.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_textview, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = convertView.findViewById(R.id.tv_kh);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(branchBankBeen.get(position).getBranchbank());
            // The listener is set again on every bind. A recycled row therefore acts on its
            // current position, not the one it was created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEdit != null) {
                        // Changing the box text goes through the SearchView's text-change listener
                        // and so starts another search with the branch name as key.
                        mEdit.setText(branchBankBeen.get(position).getBranchbank());
                        if (!TextUtils.isEmpty(branchBankBeen.get(position).getBranchbank())) {
                            mEdit.setSelection(branchBankBeen.get(position).getBranchbank().length());
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView textView;
        }
    }
}
