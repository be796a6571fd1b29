package com.tordarix.mvp.iview

// 消息列表--大类
data class NoticesModelA(
    val list: List<NoticesModelB>
)
