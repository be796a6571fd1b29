/*
 * Gson fills three Friend2Data lists from the JSON keys "1", "2" and "3", and ignores any other
 * keys.
 */
package com.tordarix.mvp.iview

import com.google.gson.annotations.SerializedName
import com.hjq.base.Friend2Data

data class AllFriendData(
    @SerializedName("1")
    val additionalProp1: List<Friend2Data>,
    @SerializedName("2")
    val additionalProp2: List<Friend2Data>,
    @SerializedName("3")
    val additionalProp3: List<Friend2Data>
)
