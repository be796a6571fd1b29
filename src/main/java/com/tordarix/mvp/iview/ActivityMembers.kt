/*
 * Wraps a single enrollment count as one value.
 */
package com.tordarix.mvp.iview

data class ActivityMembers(
    val enrollment: Int
)
