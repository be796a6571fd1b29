/*
 * Holds a response that sorts tasks into six separate lists, all of the same TaskKotlinBean type.
 */
package com.tordarix.guanggai.http.response.task

/**
 * As a data class, equality and copy cover all six lists together.
 */
data class GetMyTaskAllKotlinBean(val fabuzhong:List<TaskKotlinBean>,
                                  val fahuozhong:List<TaskKotlinBean>,
                                  val daizhifu:List<TaskKotlinBean>,
                                  val daiqueren:List<TaskKotlinBean>,
                                  val zhixingzhong:List<TaskKotlinBean>,
                                  val yiwancheng:List<TaskKotlinBean>)
