/*
 * Default toast helpers that forward to ToastUtils.showShort; the Object overload shows the
 * toString() of an argument that must be non-null.
 */
package com.hjq.base.action;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.ToastUtils;

/**
 * 包裹 Toast 的控制
 */
public interface ToastAction {

    default void toast(CharSequence text) {
        ToastUtils.showShort(text);
    }

    default void toast(@StringRes int id) {
        ToastUtils.showShort(id);
    }

    default void toast(Object object) {
        ToastUtils.showShort(object.toString());
    }
}
