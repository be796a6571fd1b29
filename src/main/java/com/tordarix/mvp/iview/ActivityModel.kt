/*
 * Describes one activity's schedule, creator, amounts and headcounts, with most numbers held as
 * strings.
 */
package com.tordarix.mvp.iview

data class ActivityModel(
    val activityPictures: List<ActivityPicture>?,
    val beginAt: String,
    val category: String,
    val creator: String,
    val createdAt: String,
    val enrollment: Int?,
    val creatorName: String,
    val deletedAt: Any,
    val description: String,
    val endAt: String,
    val foodAmount: String,
    val grobCycle: Int,
    val haveDinner: String,
    val id: String,
    val activityId: String,
    val name: String,
    val peopleCount: String,
    val peopleCountLimit: String,
    val planAmount: String,
    val payAmount: String,
    val scope: Int,
    val status: String,
    val stayAmount: String,
    val stayIn: String,
    val remarks: String,
    val version: Int,
    val joinedPeopleCount: Int
)
