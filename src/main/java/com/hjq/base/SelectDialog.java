/*
 * Builds a list dialog of check boxes where the user picks one or several entries and confirms.
 * setList fills the data list and adds one CheckBox per entry, tagged with its index. Every tap
 * goes to onClick, which passes row taps to onItemClick and handles the two buttons itself. The
 * position-to-data map is the only record of the choice, and refreshChecks redraws every box from
 * it after each change. Confirm checks the minimum, dismisses the dialog and hands the listener a
 * copy of the map.
 */
package com.hjq.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 选择对话框：单选或多选，确定时把选中的位置和数据交给监听
 */
public final class SelectDialog {

    /**
     * Call setList first, then the limits, then setSelect: setList clears the selection, and
     * setSelect reads the limits when it decides between single and multi choice.
     */
    public static final class Builder extends BaseDialog.Builder<Builder> implements View.OnClickListener {

        private final TextView mTitleView;
        private final LinearLayout mListView;
        private final TextView mCancelView;
        private final TextView mConfirmView;

        private final List<Object> mData = new ArrayList<>();
        /** 选中的位置和数据 */
        private final HashMap<Integer, Object> mSelectSet = new HashMap<>();
        /**
         * Checked only on confirm. Because the default is 1, calling only setMaxSelect(1) already
         * makes the dialog single-choice.
         */
        private int mMinSelect = 1;
        /**
         * Checked only when a tap adds a row in multi-choice mode; setSelect does not enforce it.
         */
        private int mMaxSelect = Integer.MAX_VALUE;

        /**
         * onClick casts this to OnListener<Object>, so its type argument must match the objects
         * given to setList, or reading the map's values throws ClassCastException.
         */
        private OnListener<?> mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_select);
            mTitleView = findViewById(R.id.tv_dialog_title);
            mListView = findViewById(R.id.ll_dialog_select);
            mCancelView = findViewById(R.id.tv_dialog_cancel);
            mConfirmView = findViewById(R.id.tv_dialog_confirm);
            mCancelView.setOnClickListener(this);
            mConfirmView.setOnClickListener(this);
        }

        public Builder setTitle(CharSequence text) {
            mTitleView.setText(text);
            return this;
        }

        public Builder setList(String... data) {
            return setList(Arrays.asList(data));
        }

        /**
         * Copies the entries, drops any earlier selection and rebuilds the rows. Each CheckBox
         * carries its index as an Integer tag, which tells onClick that the view is a row and
         * gives the key for the selection map.
         */
        public Builder setList(List<?> data) {
            mData.clear();
            mData.addAll(data);
            mSelectSet.clear();
            mListView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < mData.size(); i++) {
                CheckBox item = (CheckBox) inflater.inflate(R.layout.dialog_select_item, mListView, false);
                item.setText(label(mData.get(i)));
                item.setTag(i);
                item.setOnClickListener(this);
                mListView.addView(item);
            }
            return this;
        }

        /**
         * 默认选中的位置
         */
        public Builder setSelect(int... positions) {
            // Positions outside 0..size-1 are skipped, so calling this before setList selects
            // nothing. In single-choice mode each valid position replaces the previous one, so
            // setSelect(0, 2) leaves only 2 selected.
            for (int position : positions) {
                if (position >= 0 && position < mData.size()) {
                    if (isSingleSelect()) {
                        mSelectSet.clear();
                    }
                    mSelectSet.put(position, mData.get(position));
                }
            }
            refreshChecks();
            return this;
        }

        public Builder setMaxSelect(int count) {
            mMaxSelect = count;
            return this;
        }

        public Builder setMinSelect(int count) {
            mMinSelect = count;
            return this;
        }

        public Builder setSingleSelect() {
            mMaxSelect = 1;
            mMinSelect = 1;
            return this;
        }

        public Builder setListener(OnListener<?> listener) {
            mListener = listener;
            return this;
        }

        private boolean isSingleSelect() {
            return mMaxSelect == 1 && mMinSelect == 1;
        }

        /**
         * A CheckBox flips its own state when tapped, and this call then puts back whatever the
         * map says. For example, a refused tap on a full list leaves the box unchecked.
         */
        private void refreshChecks() {
            for (int i = 0; i < mListView.getChildCount(); i++) {
                ((CheckBox) mListView.getChildAt(i)).setChecked(mSelectSet.containsKey(i));
            }
        }

        /**
         * Tapping a selected row removes it, except in single-choice mode, where it stays
         * selected. Tapping an unselected row replaces the choice in single mode, adds it if below
         * the maximum, or else shows a toast. With max 2 and rows 0 and 1 chosen, tapping row 2
         * only shows the toast.
         */
        private void onItemClick(int position) {
            if (mSelectSet.containsKey(position)) {
                // 单选时不能取消当前选中项
                if (!isSingleSelect()) {
                    mSelectSet.remove(position);
                }
            } else if (isSingleSelect()) {
                mSelectSet.clear();
                mSelectSet.put(position, mData.get(position));
            } else if (mSelectSet.size() < mMaxSelect) {
                mSelectSet.put(position, mData.get(position));
            } else {
                ToastUtils.showShort(String.format("最多只能选择 %d 项", mMaxSelect));
            }
            refreshChecks();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                onItemClick((Integer) v.getTag());
                return;
            }
            if (v == mConfirmView) {
                // With the default minimum of 1, confirming with nothing chosen shows a toast and
                // keeps the dialog open.
                if (mSelectSet.size() < mMinSelect) {
                    ToastUtils.showShort(String.format("至少选择 %d 项", mMinSelect));
                    return;
                }
                // The dialog closes before the callback runs. The listener gets a copy of the map,
                // so later changes to the selection do not reach it.
                dismiss();
                if (mListener != null) {
                    ((OnListener<Object>) mListener).onSelected(getDialog(), new HashMap<>(mSelectSet));
                }
            } else if (v == mCancelView) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }

        /**
         * 列表项显示的文字：好友显示昵称，视频分类显示名称，其他显示 toString()
         */
        private static CharSequence label(Object item) {
            if (item instanceof Friend2Data) {
                return ((Friend2Data) item).getNickName();
            }
            if (item instanceof VideoInfoModel) {
                return ((VideoInfoModel) item).getName();
            }
            // A null entry shows as the text null.
            return String.valueOf(item);
        }
    }

    /**
     * Keys of the map are row positions from setList, and values are the matching entries.
     */
    public interface OnListener<T> {

        void onSelected(BaseDialog dialog, HashMap<Integer, T> data);

        default void onCancel(BaseDialog dialog) {
        }
    }
}
