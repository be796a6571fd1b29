/*
 * Swipe-back stays enabled unless an implementer overrides isSwipeEnable to return false.
 */
package com.hjq.base.action;

/**
 * 包裹滑动返回的控制
 */
public interface SwipeAction {

    /**
     * 是否实现滑动返回
     */
    default boolean isSwipeEnable() {
        return true;
    }
}
