/*
 * Describes one product, either alone from goodsDetail or as an entry in a ProductTypeListModel.
 * Price and stock are held as strings. Price, stock, description and both picture lists are var,
 * so a held instance can be changed in place.
 */
package com.tordarix.mvp.iview

data class ProductTypeModel(
    val createdAt: String,
    val creator: String,
    val deletedAt: Any,
    val id: String,
    val name: String,
    val status: Int,
    val typeId: Int,
    val deliveryAddress: DeliveryAddress,
    val delivery: Int,
    var price: String,
    var stock: String,
    var description: String,
    val updatedAt: String,
    val version: String,
    var mainPictures: List<ProductPictureModel>,
    var pictures: List<ProductPictureModel>
)
