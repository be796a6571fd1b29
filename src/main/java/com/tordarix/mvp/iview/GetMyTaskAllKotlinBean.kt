package com.tordarix.mvp.iview

/**
 * Holds six TaskKotlinBean lists; data-class equality compares all six.
 */
data class GetMyTaskAllKotlinBean(
    val fabuzhong: List<TaskKotlinBean>,
    val fahuozhong: List<TaskKotlinBean>,
    val daizhifu: List<TaskKotlinBean>,
    val daiqueren: List<TaskKotlinBean>,
    val zhixingzhong: List<TaskKotlinBean>,
    val yiwancheng: List<TaskKotlinBean>
) {

}
