/*
 * Feeds a RecyclerView with goods cards, optionally topped by a full-width banner row that pages
 * itself. When the banner flag is set, position 0 is the head type. Its ViewPager is set up
 * through a main-thread Handler, and a runnable that reposts itself moves it on every 4000 ms.
 * Touches on the banner pause that loop through isSlide and resume it through noSlide. Layout
 * hooks stretch the head across all columns, and bindData fills the other rows from the goods list
 * and opens the goods detail screen on click.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.normelor.base.view.looppager.LoopViewPager;
import com.normelor.base.view.looppager.SpeedScroller;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.Advertise;
import com.garmenia.caifuquan.bean.Goods;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.ui.goods.GoodsSearchActivity;
import com.garmenia.caifuquan.utils.NumUtils;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Field;
import java.util.List;

public class WaterfallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set only by the four-argument constructor. It decides whether position 0 is the banner head
     * in every view-type, layout and bind method.
     */
    private boolean isAddBanner = false;
    private List<Advertise> mBanners;
    /**
     * The ViewPager of the most recently bound head, which the auto-advance runnable drives; it is
     * null until the head is bound.
     */
    private LoopViewPager vp;
    List<Goods> list;
    Context context;
    private GoodsSearchActivity.Type type;
    /**
     * These must equal the ordinals of TYPES.HEAD and TYPES.NORMAL, because getItemViewType
     * returns ordinals while onCreateViewHolder switches on these constants.
     */
    private final int HEADTYPE = 0;
    private final int NORMALTYPE = 1;

    public enum TYPES {
        HEAD, NORMAL
    }

    private DisplayImageOptions options;
    private AdViewPageAdapter imageAdapter;
    /**
     * Tied to the main looper, so the banner setup and ticks posted here run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile flag read by the runnable; while it is true, each tick skips its page change but
     * still reschedules.
     */
    private volatile boolean isSlide = false;

    public WaterfallAdapter(Context context, List<Goods> list, GoodsSearchActivity.Type type) {

        this.list = list;
        this.context = context;
        this.type = type;
        // Universal Image Loader options: the default image for loading, empty and failed URLs,
        // memory and disk caching, and RGB_565 bitmaps.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
                .build();
    }
    public WaterfallAdapter(Context context, List<Goods> list, GoodsSearchActivity.Type type,boolean isAddBanner) {
        this(context,list,type);
        this.isAddBanner=isAddBanner;
    }

    @Override
    public int getItemViewType(int position) {
        // Without the banner, the superclass type is returned, and onCreateViewHolder then ignores
        // the type.
        if (isAddBanner) {
            if (position == 0) {
                return TYPES.HEAD.ordinal();
            } else {
                return TYPES.NORMAL.ordinal();
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Wraps the manager's existing lookup. Position 0 spans all columns when the banner is
            // on; other positions keep the old lookup's size, or 1 if there was none. With a span
            // count of 2, position 0 gets 2. A layout manager that is not a GridLayoutManager at
            // attach time is left unchanged.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (isAddBanner && position == 0) ? gridLayoutManager.getSpanCount() :
                            spanSizeLookup != null ?
                                    spanSizeLookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        // Staggered grids have no span lookup, so the head is made full span through its layout
        // params each time it is attached.
        if (isAddBanner) {
            if (position == 0) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                    p.setFullSpan(true);
                }
            }
        }
    }

    /**
     * Only stores the list; the banner reads it the next time position 0 is bound.
     */
    public void initBanner(List<Advertise> banners) {
        mBanners = banners;
    }

    /**
     * Called on touch down and move. It removes the pending tick, so no page change happens while
     * the finger is on the banner.
     */
    public void isSlide() {
        isSlide = true;
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Called on touch up or cancel, and restarts the loop with a tick 4000 ms later.
     */
    public void noSlide() {
        isSlide = false;
        mHandler.postDelayed(runnable, 4000);
    }

    /**
     * Ends auto-advance for good; the screen calls it when it is destroyed.
     */
    public void stopBanner() {
        mHandler.removeCallbacksAndMessages(null);
    }
    private void controlViewPagerSpeed(ViewPager viewPager) {
        try {
            // Swaps ViewPager's private mScroller field, through reflection, for a SpeedScroller
            // with a duration of 300 and a linear interpolator. This sets the pace of each page
            // change. If the field lookup or the set throws, the exception is printed and the
            // pager keeps its own scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            SpeedScroller scroller = new SpeedScroller(context,
                    new LinearInterpolator());
            scroller.setmDuration(300);
            scrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // With the banner, only HEADTYPE and NORMALTYPE create a holder; any other view type
        // leaves holder null.
        if (isAddBanner) {
            switch (viewType) {
                case HEADTYPE:// headView
                    View headView = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
                    holder = new HeadHolder(headView);
                    break;
                case NORMALTYPE:
                    View convertView;
                    // Type ONE uses the list card layout, and every other type uses the image card
                    // layout.
                    if (type == GoodsSearchActivity.Type.ONE) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list, null);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.image_item, null);
                    }
                    holder = new Holder(convertView);
                    break;

            }
        } else {

            View convertView;
            if (type == GoodsSearchActivity.Type.ONE) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.image_item, null);
            }
            holder = new Holder(convertView);

        }

        return holder;
    }

    /**
     * One auto-advance tick. Unless a finger is down, it moves one page forward with animation, or
     * jumps without animation to page 1 once the next index would pass the banner count. With 3
     * banners and current item 3, 3 + 1 > 3, so it goes to 1; at item 2 it animates to 3. It
     * reposts itself after 4000 ms in every case, so the loop ends only when its callbacks are
     * removed.
     */
    private Runnable runnable = new Runnable() {
        public void run() {

            if (!isSlide) {
                // 翻过最后一张后，不带动画跳回第1张

                if (null != imageAdapter && vp!= null && mBanners != null) {
                    int currentItem = vp.getCurrentItem();
                    if (currentItem + 1 > mBanners.size()) {
                        vp.setCurrentItem(1, false);
                    } else {
                        vp.setCurrentItem(currentItem + 1, true);
                    }
                }

            }
            mHandler.postDelayed(runnable, 4000);
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (isAddBanner) {
            if (position == 0) {
                final HeadHolder headHolder;

                if (viewHolder instanceof HeadHolder) {

                    headHolder = (HeadHolder) viewHolder;
                    vp = headHolder.viewpager;

                    // A non-empty banner list gives the head full width and wrapped height.
                    // Otherwise the head is shrunk to 1 pixel high and no pager is set up.
                    if (mBanners != null && mBanners.size() > 0) {
                        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                        headHolder.rl_banner.setLayoutParams(layoutParams);

                        // Clears all pending work first, so rebinding the head does not start a
                        // second auto-advance loop next to an existing one.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.post(new Runnable() {
                            public void run() {
                                imageAdapter = new AdViewPageAdapter(context, mBanners);

                                headHolder.viewpager.setAdapter(imageAdapter);
                                headHolder.viewpager.setOnTouchListener(onTouchListener);
                                // The offscreen limit equals the banner count, so pages on either
                                // side are kept instead of being destroyed and rebuilt while
                                // swiping.
                                headHolder.viewpager.setOffscreenPageLimit(mBanners.size());
                                headHolder.viewpager.setOnTouchListener(onTouchListener);
                                headHolder.indicator.setViewPager(headHolder.viewpager);
                                headHolder.indicator.setFillColor(context.getResources().getColor(R.color.colorAccent));
                                headHolder.indicator.setCurrentItem(0);

                                // The scroller swap and auto-advance happen only with more than
                                // one banner; a single banner stays still.
                                if (mBanners.size() > 1) {
                                    controlViewPagerSpeed(headHolder.viewpager);
                                    mHandler.postDelayed(runnable, 4000);
                                }
                            }
                        });
                    } else {
                        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 1);
                        headHolder.rl_banner.setLayoutParams(layoutParams);
                    }
                }
            } else {
                if (viewHolder instanceof Holder) {
                    Holder holder = (Holder) viewHolder;
                    bindData(holder, position);
                }
            }
        } else {

            if (viewHolder instanceof Holder) {
                Holder holder = (Holder) viewHolder;
                bindData(holder, position);
            }
        }
    }

    /**
     * Returns false on every event, so the ViewPager still receives and handles each touch itself;
     * the listener only switches auto-advance off on down and move and back on on up and cancel.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isSlide();
                    break;// 当手指按下

                case MotionEvent.ACTION_CANCEL:// the list took the gesture over
                case MotionEvent.ACTION_UP:
                    noSlide();
                    break;// 当手指抬起

                case MotionEvent.ACTION_MOVE:
                    isSlide();
                    break;//当手指滑动

            }

            return false;
        }
    };

    /**
     * Fills a goods card from list.get(position), loading the avatar with Glide over a default
     * placeholder. It then attaches a click that opens the detail screen when the goods id is
     * non-null.
     */
    private void bindData(Holder holder, int position) {
        final Goods goods = list.get(position);
        if (goods != null) {
            String url = goods.getAvatar();
            Glide.with(context).load(url).placeholder(R.drawable.default_image).dontAnimate().into(holder.ivIcon);
            holder.goodsNameTv.setText(goods.getName());
            // A null sales count shows "已售 0", and a null price shows "¥ 0".
            if (goods.getSales() != null) {
                holder.goodsSalesTv.setText("已售 " + goods.getSales());
            } else {
                holder.goodsSalesTv.setText("已售 " + 0);
            }
            if (goods.getPrice() != null) {
                holder.goodsPriceTv.setText("¥" + goods.getTprice());
            } else
                holder.goodsPriceTv.setText("¥ 0");
            // The promotion badge shows only when getIsprom is the string "1"; any other value,
            // including null, hides it.
            if("1".equals(goods.getIsprom())){
                holder.img_promote.setVisibility(View.VISIBLE);
            }else{
                holder.img_promote.setVisibility(View.GONE);
            }
            // The sales info line is hidden when its text is null or empty.
            if(!TextUtils.isEmpty(goods.getMinfo())){
                holder.tv_saleinfo.setText(goods.getMinfo());
                holder.tv_saleinfo.setVisibility(View.VISIBLE);
            }else{
                holder.tv_saleinfo.setVisibility(View.GONE);
            }
            holder.tv_price_desc.setText(NumUtils.getPriceDesc(goods.getPrice(), goods.getWprice()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    if (goods.getId() != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            GoodsDetailActivity.startActivity(context, goods.getId());
                        } else {
                            GoodsDetailActivity.startActivity(context, goods.getId());

                        }
                    }


                }
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return list != null ? list.size() : 0;
    }
}
