/*
 * Carries app update details: a force flag, two version forms and a download link.
 */
package com.tordarix.guanggai.ui.fragment.mine

data class UpdateInfoModel(
    val forceUpdate: String,
    val versionNum: Int,
    val downloadUrl: String,
    val version: String
)
