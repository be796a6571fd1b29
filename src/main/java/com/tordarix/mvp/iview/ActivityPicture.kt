/*
 * Immutable record that links a picture's id and URL to an activity id.
 */
package com.tordarix.mvp.iview

data class ActivityPicture(
    val activityId: Long,
    val id: Long,
    val url: String
)
