/*
 * Builds a row of four square digit boxes in code, sized in dp through the screen density, and
 * stacks a number-only EditText of the same height over them. Each text change reaches
 * afterTextChanged, which copies every typed character into its box, blanks the boxes after it,
 * then notifies the listener. A length filter caps input at CODE_LENGTH, so the last box fills on
 * the fourth digit and no fifth digit is accepted.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.base.R;

/**
 * 验证码输入框：一排方格显示每一位，输入由盖在上面的透明 EditText 接收，输满 4 位时回调 onSucess
 */
public final class PhoneCode extends FrameLayout implements TextWatcher {

    /**
     * Sets the box count, the array size and the input filter cap together, so changing it resizes
     * all three.
     */
    private static final int CODE_LENGTH = 4;

    private final TextView[] mCodeViews = new TextView[CODE_LENGTH];
    private final EditText mEditText;
    private OnInputListener mListener;

    public PhoneCode(Context context) {
        this(context, null);
    }

    public PhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 3.0 each box is 135 px square with 15 px margins on each side; the
        // int cast drops any fraction.
        int size = (int) (45 * density);
        int margin = (int) (5 * density);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            view.setBackgroundResource(R.drawable.phone_code_box);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            row.addView(view, params);
            mCodeViews[i] = view;
        }
        // The row is added before the EditText, so in this FrameLayout the EditText lies on top
        // and is the view that receives taps.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, size));

        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        // Transparent text, a transparent background and a hidden cursor leave only the boxes
        // visible while the EditText still holds the real value.
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setCursorVisible(false);
        mEditText.addTextChangedListener(this);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, size));
    }

    public void setOnInputListener(OnInputListener listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Positions past the text's length get an empty string, so deleting a digit clears its
            // box; for example "12" fills the first two boxes and blanks the last two.
            mCodeViews[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
        }
        // Boxes are updated even when no listener is set.
        if (mListener == null) {
            return;
        }
        mListener.onInput();
        // onInput fires on every change and onSucess only at full length, so deleting a digit and
        // retyping it reports the code again.
        if (s.length() == CODE_LENGTH) {
            mListener.onSucess(s.toString());
        }
    }

    public interface OnInputListener {

        /** 输满全部位数 */
        void onSucess(String code);

        /** 每次输入变化 */
        void onInput();
    }
}
