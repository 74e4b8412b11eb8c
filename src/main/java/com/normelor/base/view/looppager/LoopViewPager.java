package com.normelor.base.view.looppager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that loops. With n > 1 pages the adapter is wrapped into n + 2 positions: position
 * 0 shows a copy of the last page, positions 1..n the pages, n + 1 a copy of the first page. When
 * a scroll settles on a copy, the pager jumps without animation to the page it copies, so
 * swiping never ends. getCurrentItem/setCurrentItem use these positions; toRealPosition maps
 * them to the page index.
 */
public class LoopViewPager extends ViewPager {

    private LoopAdapter loopAdapter;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE && loopAdapter != null && loopAdapter.looping()) {
                    int position = getCurrentItem();
                    if (position == 0 || position == loopAdapter.getCount() - 1) {
                        setCurrentItem(toInnerPosition(toRealPosition(position)), false);
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.detach();
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null && loopAdapter.looping()) {
            setCurrentItem(1, false);
        }
    }

    /** Number of pages of the wrapped adapter. */
    public int getRealCount() {
        return loopAdapter == null ? 0 : loopAdapter.realCount();
    }

    /** Page index shown at a pager position. */
    public int toRealPosition(int position) {
        return loopAdapter == null ? position : loopAdapter.toReal(position);
    }

    /** Pager position of a page index. */
    public int toInnerPosition(int realPosition) {
        return loopAdapter != null && loopAdapter.looping() ? realPosition + 1 : realPosition;
    }

    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter real;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(observer);
        }

        void detach() {
            real.unregisterDataSetObserver(observer);
        }

        int realCount() {
            return real.getCount();
        }

        boolean looping() {
            return realCount() > 1;
        }

        int toReal(int position) {
            int n = realCount();
            return looping() ? ((position - 1) % n + n) % n : position;
        }

        @Override
        public int getCount() {
            return looping() ? realCount() + 2 : realCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return real.getItemPosition(object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return real.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            real.restoreState(state, loader);
        }
    }
}
