/*
 * Keeps one view, such as a submit button, enabled only while every watched text view is non-empty
 * and the optional listener agrees. The Builder collects the views. Building registers the helper
 * as a text watcher on each of them and sets the first state at once. After that every text change
 * calls notifyChanged again, and the caller can also call it after changing something the listener
 * depends on.
 */
package com.tordarix.guanggai.helper;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables the main view (e.g. a login button) only while every watched field has text and the
 * listener, if any, agrees.
 */
public final class InputTextHelper implements TextWatcher {

    private final View mMainView;
    private final List<TextView> mViewSet;
    private final OnInputTextListener mListener;

    /**
     * setMain must have been called on the builder, because notifyChanged enables or disables
     * mMainView.
     */
    private InputTextHelper(Builder builder) {
        mMainView = builder.mMainView;
        mViewSet = builder.mViewSet;
        mListener = builder.mListener;
        for (TextView view : mViewSet) {
            view.addTextChangedListener(this);
        }
        // The state is set at build time, so the main view is correct before anything is typed.
        notifyChanged();
    }

    /**
     * Each call returns a new, empty builder.
     */
    public static Builder with(Activity activity) {
        return new Builder();
    }

    /**
     * Recomputes the state of the main view from scratch on every call.
     */
    public void notifyChanged() {
        boolean enabled = true;
        for (TextView view : mViewSet) {
            // The first empty field disables the main view. The listener is not asked in that
            // case.
            if (view.getText().toString().isEmpty()) {
                enabled = false;
                break;
            }
        }
        // The listener is consulted only when all fields have text, and it can still veto. With no
        // fields added and no listener, the main view is always enabled.
        if (enabled && mListener != null) {
            enabled = mListener.onInputChange(this);
        }
        mMainView.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit in any watched field.
        notifyChanged();
    }

    public interface OnInputTextListener {
        /** @return whether the main view may be enabled */
        boolean onInputChange(InputTextHelper helper);
    }

    /**
     * Views are kept in the order they are added. Adding one view twice registers the watcher on
     * it twice.
     */
    public static final class Builder {

        private View mMainView;
        private final List<TextView> mViewSet = new ArrayList<>();
        private OnInputTextListener mListener;

        public Builder addView(TextView view) {
            mViewSet.add(view);
            return this;
        }

        public Builder setMain(View view) {
            mMainView = view;
            return this;
        }

        public Builder setListener(OnInputTextListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Registers the watchers and sets the initial state at once.
         */
        public InputTextHelper build() {
            return new InputTextHelper(this);
        }
    }
}
