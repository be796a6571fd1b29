/*
 * One page of chat notes plus its paging metadata, returned by findChatNote inside HttpData.
 */
package com.tordarix.mvp.iview

/**
 * Page flags and numbers are stored exactly as received; nothing here derives them.
 */
data class ChatModel(
    val endRow: Int,
    val hasNextPage: Boolean,
    val hasPreviousPage: Boolean,
    val isFirstPage: Boolean,
    val isLastPage: Boolean,
    val list: List<ChatItemModel>,
    val navigateFirstPage: Int,
    val navigateLastPage: Int,
    val navigatePages: Int,
    val navigatepageNums: List<Int>,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: Int,
    val prePage: Int,
    val size: Int,
    val startRow: Int,
    val total: Int
)
