/*
 * Shared base for date and date-time picker dialogs: the constructor inflates one layout, finds
 * five NumberPicker columns and starts them at the current time. Year and month changes trigger
 * onValueChange, which resets the day column's range to that month's length. Confirm and cancel
 * clicks close the dialog first and then pass the picked values, or the cancel, to abstract hooks
 * that concrete builders implement; ignoreDay hides the day column and fixes the reported day at
 * 1.
 */
package com.hjq.base;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日期（和时间）选择对话框的共用部分：年、月（从 1 开始）、日、时、分五列，默认选中当前时间
 */
@SuppressWarnings("unchecked")
public abstract class DatePickerBuilder<B extends DatePickerBuilder<B>> extends BaseDialog.Builder<B>
        implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    /**
     * Current year y gives a year column of y-10..y+10, 21 values.
     */
    private static final int YEAR_RANGE = 10;

    private final TextView mTitleView;
    private final TextView mCancelView;
    private final TextView mConfirmView;
    private final NumberPicker mYearView;
    private final NumberPicker mMonthView;
    private final NumberPicker mDayView;
    private final NumberPicker mHourView;
    private final NumberPicker mMinuteView;

    private boolean mIgnoreDay;

    protected DatePickerBuilder(Context context, boolean withTime) {
        super(context);
        // Content view is set before the lookups, since findViewById returns null without it.
        setContentView(R.layout.dialog_date);
        mTitleView = findViewById(R.id.tv_dialog_title);
        mCancelView = findViewById(R.id.tv_dialog_cancel);
        mConfirmView = findViewById(R.id.tv_dialog_confirm);
        mYearView = findViewById(R.id.np_date_year);
        mMonthView = findViewById(R.id.np_date_month);
        mDayView = findViewById(R.id.np_date_day);
        mHourView = findViewById(R.id.np_date_hour);
        mMinuteView = findViewById(R.id.np_date_minute);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        init(mYearView, year - YEAR_RANGE, year + YEAR_RANGE, year);
        // Calendar.MONTH is 0-based, so adding 1 shows months as 1..12.
        init(mMonthView, 1, 12, calendar.get(Calendar.MONTH) + 1);
        // The starting day range follows the current month's actual length.
        init(mDayView, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        init(mHourView, 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        init(mMinuteView, 0, 59, calendar.get(Calendar.MINUTE));
        mYearView.setOnValueChangedListener(this);
        // Only year and month are listened to, since the number of days depends on them alone.
        mMonthView.setOnValueChangedListener(this);

        // Hidden columns keep their initial values, so a date-only dialog still reports the
        // current hour and minute.
        if (!withTime) {
            mHourView.setVisibility(View.GONE);
            mMinuteView.setVisibility(View.GONE);
        }
        mCancelView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);
    }

    private static void init(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // No wrapping: scrolling past the maximum stops instead of jumping back to the minimum.
        picker.setWrapSelectorWheel(false);
    }

    public B setTitle(CharSequence text) {
        mTitleView.setText(text);
        return (B) this;
    }

    public B setConfirm(CharSequence text) {
        mConfirmView.setText(text);
        return (B) this;
    }

    public B setCancel(CharSequence text) {
        mCancelView.setText(text);
        return (B) this;
    }

    /**
     * 只选年月，回调的日固定为 1
     */
    protected void ignoreDay() {
        mIgnoreDay = true;
        mDayView.setVisibility(View.GONE);
    }

    /**
     * 年或月变化时，日的范围跟着这个月的天数走
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the time-of-day fields; month is converted back to 0-based and day set to
        // 1 before asking the month's length.
        calendar.clear();
        calendar.set(mYearView.getValue(), mMonthView.getValue() - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Clamps the day before shrinking the range: day 31 moved into a 30-day month becomes 30,
        // and February in a leap year allows 29.
        if (mDayView.getValue() > max) {
            mDayView.setValue(max);
        }
        mDayView.setMaxValue(max);
    }

    @Override
    public void onClick(View v) {
        // Closes before calling back, so hooks run with the dialog already dismissed.
        dismiss();
        if (v == mConfirmView) {
            // With the day ignored, 1 is reported whatever the hidden column holds.
            onConfirm(getDialog(), mYearView.getValue(), mMonthView.getValue(),
                    mIgnoreDay ? 1 : mDayView.getValue(), mHourView.getValue(), mMinuteView.getValue());
        } else if (v == mCancelView) {
            onCancel(getDialog());
        }
    }

    protected abstract void onConfirm(BaseDialog dialog, int year, int month, int day, int hour, int minute);

    protected abstract void onCancel(BaseDialog dialog);
}
