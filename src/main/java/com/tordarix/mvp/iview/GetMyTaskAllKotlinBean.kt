/*
 * Groups tasks into six read-only TaskKotlinBean lists, one for each category field.
 */
package com.tordarix.mvp.iview

import com.tordarix.guanggai.http.response.task.TaskKotlinBean

data class GetMyTaskAllKotlinBean(
    val fabuzhong: List<TaskKotlinBean>,
    val fahuozhong: List<TaskKotlinBean>,
    val daizhifu: List<TaskKotlinBean>,
    val daiqueren: List<TaskKotlinBean>,
    val zhixingzhong: List<TaskKotlinBean>,
    val yiwancheng: List<TaskKotlinBean>
) {

}
