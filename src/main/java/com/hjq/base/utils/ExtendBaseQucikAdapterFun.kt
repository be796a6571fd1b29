/*
 * Feeds one page of server results into a BaseQuickAdapter and drives its load-more footer. A
 * simpler variant serves lists that only pull to refresh, and a SmartRefreshLayout setup runs a
 * callback on each refresh. Page 1 either replaces the list or shows an empty view, and later
 * pages are appended. Comparing the page's size with PAGESIZE decides whether more pages are
 * requested.
 */
package com.hjq.base.utils

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.EmptyViewHelper
import com.hjq.base.PAGESIZE
import com.hjq.base.R
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 *
 * @param list Collection<T>  一页数据
 * @param pageNumber Int 当前页
 * @receiver BaseQuickAdapter<T, BaseViewHolder>
 * @param recyclerView RecyclerView
 * 下拉刷新和加载更多的列表
 *
 */
fun <T> BaseQuickAdapter<T, BaseViewHolder>.setRefreshAndLoadMoreData(
        recyclerView: RecyclerView, list: Collection<T>, pageNumber: Int
) {
    if (pageNumber == 1) {
        if (list.isNotEmpty()) {
            setList(list)

        } else {
            // An empty first page must drop the previous rows before the empty view is set, or
            // items from the last refresh would stay on screen.
            data?.clear()
            notifyDataSetChanged()
            EmptyViewHelper.setErrEmpty(recyclerView, "暂无相关数据")

        }
    } else {
        addData(list)
    }


    // A page shorter than PAGESIZE means no further pages. Example: 15 items keeps loading on;
    // 14 ends it.
    if (list.size < PAGESIZE) {
        if (pageNumber == 1) {
            // Passing true hides the end footer, so a short first page shows no "no more data"
            // row.
            loadMoreModule?.loadMoreEnd(true)
        } else {
            loadMoreModule?.loadMoreEnd()
        }
    } else {
        loadMoreModule?.loadMoreComplete()
    }
}

/**
 * 下拉刷新的列表
 * @param list Collection<T>?  一页数据
 * @receiver BaseQuickAdapter<T, BaseViewHolder>
 * @param recyclerView RecyclerView
 */
fun <T> BaseQuickAdapter<T, BaseViewHolder>.setRefreshData(
        recyclerView: RecyclerView, list: Collection<T>?
) {
    // Null and empty are handled alike.
    if (list.isNullOrEmpty()) {
        data.clear()
        notifyDataSetChanged()
        EmptyViewHelper.setErrEmpty(recyclerView, "暂无相关数据")
    } else {
        setList(list)
    }
}


fun SmartRefreshLayout.setAutoRefresh(
        context: Context,
        action: () -> Unit
) {
    setRefreshHeader(MaterialHeader(context).setColorSchemeColors(ContextCompat.getColor(context, R.color.themecolor)))
    setOnRefreshListener(object : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            action.invoke()
            // finishRefresh runs as soon as action returns, so the header closes without waiting
            // for any asynchronous work that action starts.
            finishRefresh()
        }
    })
    // The listener is installed first because autoRefresh triggers it, which runs action once at
    // setup.
    autoRefresh()
}
