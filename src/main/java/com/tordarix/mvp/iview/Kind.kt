/*
 * Holds five non-null fields; as a data class it gets value equality and copy.
 */
package com.tordarix.mvp.iview

data class Kind(
    val createTime: String,
    val goodskindId: String,
    val names: String,
    val sorts: Int,
    val status: Int
)
