/*
 * One chat note inside a ChatModel page: ids, sender, receiver, content, status and string
 * timestamps.
 */
package com.tordarix.mvp.iview

data class ChatItemModel(
    val category: Int,
    val content: String,
    val createdAt: String,
    val creator: Long,
    val deletedAt: Any,
    val id: Long,
    val receiver: Long,
    val sender: Long,
    val status: Int,
    val updatedAt: String,
    val version: Int
)
