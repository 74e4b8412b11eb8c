/*
 * setInfo must run before confirming, because sure reads goods and specs. setInfo fills the
 * header, builds one title and radio row per spec, and sizes chosen to match the specs. Each
 * RadioGroup listener writes its pick into chosen at its spec's index, while the minus and plus
 * buttons change count. sure walks the specs in order, stops at the first unpicked one, and
 * otherwise writes into goods before calling back. count is not reset by setInfo.
 */
package com.garmenia.caifuquan.ui.goods;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.BackSpeci;
import com.garmenia.caifuquan.bean.GoodsBean;
import com.garmenia.caifuquan.utils.NumUtils;
import com.normelor.base.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog of the goods detail page: one value per spec and a count (at least 1). Confirming
 * writes count, the chosen specs and the prices into the GoodsBean, then calls SureCallBack. Spec
 * values carry no price of their own, so specPrice/specWPrice are the goods' price/wprice.
 */
public class BuyClickView extends Dialog {
    private Context context;
    private ImageView iv_goods;
    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_price_desc;
    private TextView tv_count;
    private LinearLayout ll_spec;
    private GoodsBean goods;
    private List<GoodsBean.Spec> specs = new ArrayList<>();
    /** Chosen value per spec, same order as specs; null until picked. */
    private GoodsBean.SpecValue[] chosen = new GoodsBean.SpecValue[0];
    /**
     * Starts at 1, and the minus button stops at 1, so it never goes below it.
     */
    private int count = 1;
    private SureCallBack sureCallBack;

    public interface SureCallBack {
        void clickSureBtn();
    }

    public BuyClickView(Context context) {
        super(context, R.style.loading_dialog);
        this.context = context;
        setContentView(R.layout.dialog_buy);
        // Pinned to the bottom of the screen at full width.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv_goods = findViewById(R.id.iv_goods);
        tv_name = findViewById(R.id.tv_name);
        tv_price = findViewById(R.id.tv_price);
        tv_price_desc = findViewById(R.id.tv_price_desc);
        tv_count = findViewById(R.id.tv_count);
        ll_spec = findViewById(R.id.ll_spec);
        findViewById(R.id.iv_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count > 1) {
                    count--;
                    tv_count.setText(String.valueOf(count));
                }
            }
        });
        findViewById(R.id.iv_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is applied here.
                count++;
                tv_count.setText(String.valueOf(count));
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sure();
            }
        });
    }

    public void setSureCallBack(SureCallBack sureCallBack) {
        this.sureCallBack = sureCallBack;
    }

    public void setInfo(GoodsBean goods) {
        this.goods = goods;
        tv_name.setText(goods.getName());
        // tprice is the headline price; price and wprice only feed the description text.
        tv_price.setText("¥" + goods.getTprice());
        tv_price_desc.setText(NumUtils.getPriceDesc(goods.getPrice(), goods.getWprice()));
        // Only the first picture is shown, and only when the list is non-empty and its first entry
        // non-null.
        if (goods.getPicture() != null && !goods.getPicture().isEmpty() && goods.getPicture().get(0) != null) {
            ImageLoader.getInstance().displayImage(goods.getPicture().get(0).getAvatar(), iv_goods,
                    ImageLoadOptions.getInstance().getDisPlayImgOption());
        }
        // A null spec list becomes empty, so sure then needs no picks.
        specs = goods.getSpec() == null ? new ArrayList<GoodsBean.Spec>() : goods.getSpec();
        // One slot per spec, all null, which discards picks from an earlier setInfo.
        chosen = new GoodsBean.SpecValue[specs.size()];
        // Removes the rows built by a previous setInfo.
        ll_spec.removeAllViews();
        for (int i = 0; i < specs.size(); i++) {
            addSpecRow(i, specs.get(i));
        }
    }

    private void addSpecRow(final int index, GoodsBean.Spec spec) {
        TextView title = new TextView(context);
        title.setText(spec.getName());
        title.setTextColor(context.getResources().getColor(R.color.black));
        title.setPadding(0, 24, 0, 8);
        ll_spec.addView(title);
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        if (spec.getValues() != null) {
            for (GoodsBean.SpecValue value : spec.getValues()) {
                RadioButton button = new RadioButton(context);
                button.setText(value.getValue());
                // The tag carries the SpecValue, so the listener can recover it from the checked
                // view.
                button.setTag(value);
                button.setPadding(0, 0, 24, 0);
                // No id is set here; RadioGroup gives each added button a generated id, which is
                // what checkedId refers to.
                group.addView(button);
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View button = group.findViewById(checkedId);
                // When the check is cleared, checkedId is -1, findViewById returns null, and the
                // pick is cleared.
                chosen[index] = button == null ? null : (GoodsBean.SpecValue) button.getTag();
            }
        });
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        // The group sits inside a horizontal scroll, so a long list of values scrolls sideways.
        scroll.addView(group);
        ll_spec.addView(scroll);
    }

    private void sure() {
        List<BackSpeci> backs = new ArrayList<>();
        for (int i = 0; i < specs.size(); i++) {
            // Example: specs 颜色 and 尺码 with only a colour picked toast 请选择尺码 and leave goods
            // unchanged.
            if (chosen[i] == null) {
                ToastUtil.toasts(context, "请选择" + specs.get(i).getName());
                return;
            }
            BackSpeci back = new BackSpeci();
            back.setName(specs.get(i).getName());
            back.setValue(chosen[i].getValue());
            back.setSpecid(chosen[i].getSpecid());
            backs.add(back);
        }
        // goods is written only after every spec has a pick.
        goods.setCount(count);
        goods.setSpecid(backs);
        goods.setSpecPrice(goods.getPrice());
        goods.setSpecWPrice(goods.getWprice());
        // The dialog is not dismissed here; what happens next is left to the callback.
        if (sureCallBack != null) {
            sureCallBack.clickSureBtn();
        }
    }
}
