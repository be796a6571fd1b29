package com.tordarix.mvp.iview

/**
 * One entry of NoticesModelA.list; every field is a non-null String.
 */
data class NoticesModelB(
    val id: String,
    val title: String,
    val content: String,
    val category: String,
    val targetId: String
)
