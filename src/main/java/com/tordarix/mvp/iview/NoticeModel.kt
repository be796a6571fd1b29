package com.tordarix.mvp.iview

/**
 * One entry of NoticeListModel.list; every field is a non-null String.
 */
data class NoticeModel(
    val id: String,
    val title: String,
    val content: String,
    val category: String,
    val targetId: String
)
