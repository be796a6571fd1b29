/*
 * Carries one task record, joining its own fields with a nested user object and a numeric status.
 */
package com.tordarix.guanggai.http.response.task

/**
 * All fields are non-null types.
 */
data class TaskKotlinBean(val tasksId:String,
                          val userId:String,
                          val user:UserBeanKotlinBean,
                          val title:String,  //任务标题
                          val describes:String, //任务描述
                          val createTime:String,
                          val beUserId:String,
                          val status:Int
)
