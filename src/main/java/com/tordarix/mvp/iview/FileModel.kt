/*
 * Holds a single URL string, compared by value as a data class.
 */
package com.tordarix.mvp.iview

data class FileModel(
    val url : String
)
