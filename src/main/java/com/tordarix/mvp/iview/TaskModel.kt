/*
 * Holds one task record with its timing, pricing, payment and executor fields, plus the list of
 * its feedback entries.
 */
package com.tordarix.mvp.iview

import java.util.ArrayList

/**
 * Only createdBy may be null, and feedbacks is a mutable java.util.ArrayList, so its entries can
 * change even though the property is read-only and takes part in equals.
 */
data class TaskModel(
    val createdAt: String,
    val createdBy: String?,
    val creator: String,
    val deletedAt: Any,
    val description: String,
    val executor: Any,
    val feedbackCycle: String,
    val feedbackWay: String,
    val feedbacks: ArrayList<FeedbacksModel>,
    val grabCycle: String,
    val id: String,
    val name: String,
    val executorName:String,
    val payAmount: Double,
    val payAt: Any,
    val payMethod: Any,
    val price: Double,
    val status: Int,
    val toFriend: Int,
    val updatedAt: String,
    val version: Int
)
