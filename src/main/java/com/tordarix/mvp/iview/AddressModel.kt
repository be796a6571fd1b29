/*
 * Address record with mostly nullable text fields, plus town and village kept outside the
 * constructor.
 */
package com.tordarix.mvp.iview

data class AddressModel(
    val address: String?,
    val city: String?,
    val createdAt: Any,
    val creator: String,
    val deletedAt: Any,
    val id: String,
    val isDefault: String,
    val name: String?,
    val phone: String?,
    val province: String?,
    val region: String?,
    val regionId: String,
    val updatedAt: Any,
    val userIcon: String
){
    /**
     * The getter turns a stored null into an empty string. Being body properties, town and village
     * are left out of equals, hashCode and copy.
     */
    var town: String? = null
        get() = field ?: ""

    var village: String? = null
        get() = field ?: ""
}
