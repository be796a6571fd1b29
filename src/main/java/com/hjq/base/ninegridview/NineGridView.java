/*
 * Lays out picture cells as equal squares in a set number of columns. Every setter that changes
 * content calls refresh, which drops all child views and rebuilds one container per bean. In edit
 * mode, while there is room, refresh also adds an "add" tile at the end. mDataList is the source
 * of truth, and a cell's position is its child index, so the add tile counts as a cell when rows
 * are measured. A delete removes the bean and rebuilds the grid before telling the listener.
 */
package com.hjq.base.ninegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片控件：按列数排成方格；编辑模式下每格可删除，未满 maxNum 时末尾有“添加”格
 */
public class NineGridView extends ViewGroup {

    private final List<NineGridBean> mDataList = new ArrayList<>();
    private int mColumnCount = 3;
    /**
     * The gap between cells in both directions: 4dp converted to pixels.
     */
    private final int mSpace;
    private int mMaxNum = 9;
    private boolean mIsEditMode;
    private int mIcDeleteResId = android.R.drawable.ic_delete;
    private int mIcAddMoreResId = android.R.drawable.ic_input_add;
    private INineGridImageLoader mImageLoader;
    private onItemClickListener mListener;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpace = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setColumnCount(int columnCount) {
        // Clamped to at least 1 so onMeasure and onLayout never divide by zero. Only a layout pass
        // is requested, because the children do not change.
        mColumnCount = Math.max(1, columnCount);
        requestLayout();
    }

    public int getMaxNum() {
        return mMaxNum;
    }

    public void setMaxNum(int maxNum) {
        // Does not trim beans already held. It only changes whether the add tile appears and the
        // count that tile reports.
        mMaxNum = maxNum;
        refresh();
    }

    public void setIsEditMode(boolean editMode) {
        mIsEditMode = editMode;
        refresh();
    }

    public void setIcDeleteResId(int resId) {
        mIcDeleteResId = resId;
        refresh();
    }

    public int getIcAddMoreResId() {
        return mIcAddMoreResId;
    }

    public void setIcAddMoreResId(int resId) {
        mIcAddMoreResId = resId;
        refresh();
    }

    public INineGridImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(INineGridImageLoader loader) {
        mImageLoader = loader;
        refresh();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live list, not a copy. Changes made through it show on screen only after the
     * next setter rebuilds the views.
     */
    public List<NineGridBean> getDataList() {
        return mDataList;
    }

    /** 替换全部数据（超出 maxNum 的部分不显示） */
    public void setDataList(List<NineGridBean> list) {
        mDataList.clear();
        if (list != null) {
            for (NineGridBean bean : list) {
                // Null beans are skipped and intake stops at mMaxNum: with the default 9, a list
                // of 12 keeps the first 9.
                if (bean != null && mDataList.size() < mMaxNum) {
                    mDataList.add(bean);
                }
            }
        }
        refresh();
    }

    private void refresh() {
        removeAllViews();
        for (int i = 0; i < mDataList.size(); i++) {
            final NineGridBean bean = mDataList.get(i);
            final NineGirdImageContainer container = new NineGirdImageContainer(getContext());
            container.setDeleteMode(mIsEditMode, mIcDeleteResId);
            if (mImageLoader != null) {
                // The thumbnail is used when present. With no loader set, cells stay empty until
                // setImageLoader rebuilds them.
                String url = bean.getThumbUrl() != null ? bean.getThumbUrl() : bean.getOriginUrl();
                mImageLoader.displayNineGridImage(getContext(), url, container.getImageView());
            }
            container.setOnClickListener(v -> {
                if (mListener != null) {
                    // The position is read at click time from the child index. It matches the
                    // bean's index in mDataList because containers are added in list order and the
                    // add tile comes last.
                    mListener.onNineGirdItemClick(indexOfChild(container), bean, container);
                }
            });
            container.getDeleteView().setOnClickListener(v -> {
                // Read before refresh removes this container. The listener gets the old position
                // and is called only after the list and views are rebuilt.
                int position = indexOfChild(container);
                mDataList.remove(position);
                refresh();
                if (mListener != null) {
                    mListener.onNineGirdItemDeleted(position, bean, container);
                }
            });
            addView(container);
        }
        // No add tile outside edit mode or when the grid is full, so at most mMaxNum cells show.
        if (mIsEditMode && mDataList.size() < mMaxNum) {
            ImageView addView = new ImageView(getContext());
            addView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView.setImageResource(mIcAddMoreResId);
            addView.setOnClickListener(v -> {
                if (mListener != null) {
                    // Reports how many pictures still fit: max 9 with 4 shown gives 5. The value
                    // is at least 1, because the tile exists only below the limit.
                    mListener.onNineGirdAddMoreClick(mMaxNum - mDataList.size());
                }
            });
            addView(addView);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cell side from the width: 1080 px wide, no padding, 3 columns and a 12 px gap give (1080
        // - 24) / 3 = 352. The result is clamped at 0 for very narrow widths. The size is used
        // whatever the spec's mode is.
        int cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - mSpace * (mColumnCount - 1)) / mColumnCount);
        // Ceiling division: 5 cells in 3 columns give 2 rows.
        int rows = (getChildCount() + mColumnCount - 1) / mColumnCount;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Rows plus the gaps between them: 2 rows of 352 with a 12 px gap give 716, plus vertical
        // padding. No children give 0.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * mSpace;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Column is i % columns and row is i / columns, so with 3 columns child 4 sits in
            // column 1, row 1.
            int left = getPaddingLeft() + (i % mColumnCount) * (child.getMeasuredWidth() + mSpace);
            int top = getPaddingTop() + (i / mColumnCount) * (child.getMeasuredHeight() + mSpace);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** 格子点击：添加（cha = 还可添加的张数）、查看、删除 */
    public interface onItemClickListener {

        void onNineGirdAddMoreClick(int cha);

        void onNineGirdItemClick(int position, NineGridBean gridBean, NineGirdImageContainer imageContainer);

        void onNineGirdItemDeleted(int position, NineGridBean gridBean, NineGirdImageContainer imageContainer);
    }
}
