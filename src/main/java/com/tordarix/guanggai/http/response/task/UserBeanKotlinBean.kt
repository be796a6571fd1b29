/*
 * Wraps a single user id string, nested inside each task record.
 */
package com.tordarix.guanggai.http.response.task

data class UserBeanKotlinBean(val userId:String)
