/*
 * Holds one feedback entry with its text, time and files.
 */
package com.tordarix.mvp.iview

data class FeedbacksModel(
    val id: String,
    val createdAt: String,
    val content: String,
    val files: List<FileModel>
)
