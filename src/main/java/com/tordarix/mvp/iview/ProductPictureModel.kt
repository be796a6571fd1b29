/*
 * Wraps one picture address that ProductTypeModel uses for its picture lists.
 */
package com.tordarix.mvp.iview

data class ProductPictureModel(
    val picUrl: String
)
