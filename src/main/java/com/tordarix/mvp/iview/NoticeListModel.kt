package com.tordarix.mvp.iview

// 消息列表--大类
data class NoticeListModel(
    val list: List<NoticeModel>
)
