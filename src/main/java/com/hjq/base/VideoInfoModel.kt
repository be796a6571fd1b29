/*
 * Carries one video record as immutable values; as a data class it gets equality, hashCode, copy
 * and componentN functions from its seventeen fields.
 */
package com.hjq.base

data class VideoInfoModel(
    val category: Int,
    val createdAt: String,
    val creator: String,
    val typeId: String,
    val description: String,
    val id: String,
    val name: String,
    val status: Int,
    val mainPicture: String,
    val updatedAt: String,
    val version: Int,
    val playCount: String,
    val url: String,
    val poster: String,
    val content: String,
    val isStar: Boolean,
    val starCount: String
)
