/*
 * Carries a nickname plus settable name and phone, which read back as empty strings while null.
 */
package com.tordarix.mvp.iview

data class DeliveryInfo(val nickName: String) {

    var name: String? = null
        get() = field ?: ""

    var phone: String? = null
        get() = field ?: ""


}
