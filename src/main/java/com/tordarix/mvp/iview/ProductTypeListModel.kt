/*
 * Wraps the product list returned by the list, search and around endpoints.
 */
package com.tordarix.mvp.iview

data class ProductTypeListModel(
    val list: List<ProductTypeModel>
)
