/*
 * Holds one task list entry as an immutable record of its fields, including price, status and the
 * related user.
 */
package com.tordarix.mvp.iview

/**
 * Fields typed Any accept values of any non-null type, and equals, hashCode and copy use all
 * sixteen properties.
 */
data class TaskListItemBean(
        val addressId: String,
        val beUserId: Any,
        val createTime: String,
        val deliveryTaskId: Any,
        val deliveryType: Any,
        val describes: String,
        val feedbackTime: String,
        val feedbackType: String,
        val price: Double,
        val receiptTime: Any,
        val snatchtTime: String,
        val status: Int,
        val tasksId: String,
        val title: String,
        val user: User,
        val userId: String
)
