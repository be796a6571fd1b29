/*
 * Wraps a nullable, reassignable list of VideoInfoModel entries.
 */
package com.tordarix.mvp.iview

import com.hjq.base.VideoInfoModel

data class VideoListModel(var list: List<VideoInfoModel>?)
