/*
 * Pairs a horizontal RecyclerView with a ViewPager through its nested Adapter, which holds the
 * pager and the index of the highlighted tab. setUpWithAdapter installs the adapter and listens
 * for page changes. Each selection stores the new index, rebinds every tab so the binder can mark
 * the current one, and scrolls the strip to bring that tab into view.
 */
package com.tordarix.guanggai.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * A horizontal tab strip drawn by a RecyclerView adapter and kept in step with a ViewPager: the
 * adapter's indicator position follows the selected page.
 */
public class RecyclerTabLayout extends RecyclerView {

    public RecyclerTabLayout(Context context) {
        this(context, null);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed horizontal layout, set in the constructor, so the XML needs no layout manager.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setUpWithAdapter(final Adapter<?> adapter) {
        setAdapter(adapter);
        adapter.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setCurrentIndicatorPosition(position);
                // Rebinds all tabs because both the previously selected and the newly selected tab
                // change appearance.
                adapter.notifyDataSetChanged();
                smoothScrollToPosition(position);
            }
        });
    }

    public abstract static class Adapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

        protected ViewPager mViewPager;
        private int mIndicatorPosition;

        public Adapter(ViewPager viewPager) {
            mViewPager = viewPager;
            // Seeds the indicator from the pager's current page, so the right tab is marked before
            // any page change fires.
            mIndicatorPosition = viewPager.getCurrentItem();
        }

        public ViewPager getViewPager() {
            return mViewPager;
        }

        public void setCurrentIndicatorPosition(int indicatorPosition) {
            mIndicatorPosition = indicatorPosition;
        }

        public int getCurrentIndicatorPosition() {
            return mIndicatorPosition;
        }
    }
}
