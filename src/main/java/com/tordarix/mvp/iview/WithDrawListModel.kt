/*
 * Holds a mutable list of WithDrawModel entries as a single value.
 */
package com.tordarix.mvp.iview

data class WithDrawListModel(
    val list: MutableList<WithDrawModel>
)
