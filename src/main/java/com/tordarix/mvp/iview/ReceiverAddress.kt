/*
 * Address record with town kept outside the constructor.
 */
package com.tordarix.mvp.iview

data class ReceiverAddress(
        val phone: String?,
        val name: String,
        val province: String,
        val city: String?,
        val region: String,
        val address: String) {
    /**
     * Excluded from equals, hashCode and copy; reads return an empty string when unset.
     */
    var town: String? = null
        get() = field ?: ""
}
