/*
 * Shows product categories in a left list and the products of the selected category in a
 * two-column grid on the right. Each resume asks the presenter for the categories; the
 * "getProductType" reply fills the left list, selects the first category and requests its first
 * page. The "getProductTypeList" reply fills or extends the grid, and paging runs through the
 * shared typeId and pageNumber fields. Tapping a category resets paging and reloads; scrolling to
 * the end requests the next page; tapping a product opens its details.
 */
package com.tordarix.guanggai.ui.fragment.xintiandi

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.OnClick
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.hjq.base.PAGESIZE
import com.hjq.base.SpUtils
import com.tordarix.activitieslibrary.ActivitiesZoneActivity
import com.tordarix.guanggai.R
import com.tordarix.guanggai.adapter.RVLeftListAdapter
import com.tordarix.guanggai.adapter.RVRightListAdapter
import com.tordarix.guanggai.ui.activityStudy.xintiandi.LogisticsGrabSheetActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.ProductDetailsActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.TaskRushActivity
import com.tordarix.guanggai.ui.fragment.mine.RedPointNoticeActivity
import com.tordarix.guanggai.utils.SpaceItemDecoration
import com.tordarix.library_videoinformation.NewsInformationActivity
import com.tordarix.library_videoinformation.VideoInformationActivity
import com.tordarix.mvp.ipresent.ProductPresent
import com.tordarix.mvp.iview.ProductTypeListModel
import com.tordarix.mvp.iview.ProductTypeModel
import com.tordarix.mvp.iview.ProductView

class XinTianDiFragment : MyFragment<MyActivity>() , ProductView {

    companion object {

        @JvmStatic
        fun newInstance(): XinTianDiFragment {
            return XinTianDiFragment()
        }
    }

    var present: ProductPresent? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_xintiandi
    }

    val types = 0
    var typeId: String? = null
    var rvLeftListAdapter: RVLeftListAdapter? = null
    var rvRightListAdapter: RVRightListAdapter? = null
    var screenWidth = 0
    val screenHeight = 0
    var windowManager: WindowManager? = null


    /**
     * Both presenter replies arrive here and are told apart by the action name.
     */
    override fun  <T> successAction(data: HttpData<T>, action: String) {

        when(action) {
            "getProductTypeList" -> {
                // Hides the wait overlay that a category tap shows before its request.
                requireView().findViewById<View>(R.id.dialog_wait)?.visibility = View.GONE
                val productTypeListModel = data.data
                // Only a code of 200 with a list model is handled; any other reply leaves the
                // grid, the paging state and the overlay's absence unchanged.
                if (200 == (data.code) && productTypeListModel is ProductTypeListModel) {
                    // Page 1 replaces the grid, and later pages append to it.
                    if (pageNumber == 1) {
                        if (productTypeListModel.list.isNotEmpty()) {
                            // Only items with status 2 are shown
                            rvRightListAdapter?.setList(productTypeListModel.list.filter { it?.status == 2 })
                        } else {
                            rvRightListAdapter?.data?.clear()
                            rvRightListAdapter?.notifyDataSetChanged()
                            // An empty first page clears the grid and shows the "no data" empty
                            // view.
                            EmptyViewHelper.setErrEmpty(requireView().findViewById(R.id.rv_right),"暂无相关数据")
                        }
                    } else {
                        rvRightListAdapter?.addData(productTypeListModel.list.filter { it?.status == 2 })
                    }
                    // The unfiltered page size is checked, so items dropped by the status filter
                    // do not end paging early. A page with fewer than PAGESIZE items marks the
                    // end, passing true on the first page.
                    if (productTypeListModel.list.size < PAGESIZE) {
                        if (pageNumber == 1) {
                            rvRightListAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            rvRightListAdapter?.loadMoreModule?.loadMoreEnd()
                        }
                    } else {
                        rvRightListAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                    // Counts every successful reply, including the last page, so the next
                    // load-more asks for the following page.
                    pageNumber++
                }
            }
            "getProductType" ->{
                if (200 == (data.code)) {
                    val productTypes = data.data as MutableList<ProductTypeModel>

                    // Type "2" is always sorted last
                    val sortedTypes = productTypes.sortedBy {
                        // The sort key is the numeric id, and "2" maps to 2000. Ids "1", "2" and
                        // "3" come out as 1, 3, 2, and a null id sorts as 0.
                        if("2"== it?.id) 2000 else it?.id?.toInt() ?: 0
                    }
                    rvLeftListAdapter?.setList(sortedTypes)
                    // The first category after sorting becomes the current type. This also happens
                    // after each resume.
                    typeId = sortedTypes.firstOrNull()?.id
                    // Requests the products of the first type only while the fragment is attached
                    // to an activity and there is a type.
                    if (null != getAttachActivity() && sortedTypes.isNotEmpty()) {
                        pageNumber = 1
                        present?.getXinProductTypeList(typeId,"",1)
                    }
                }
            }
        }
    }

    /**
     * Any failed request, whichever action it was, hides the overlay, empties the grid and shows
     * the "data error" empty view.
     */
    override fun failedAction(errMessage: String?, action: String) {
        requireView().findViewById<View>(R.id.dialog_wait)?.visibility = View.GONE
        rvRightListAdapter?.data?.clear()
        rvRightListAdapter?.notifyDataSetChanged()
        EmptyViewHelper.setErrEmpty(requireView().findViewById(R.id.rv_right),"数据出错了")
    }

    override fun isStatusBarEnabled(): Boolean {
        // Inverts the base class's status bar setting.
        return !super.isStatusBarEnabled()
    }

    override fun initView() {
        // The presenter shares the base class's mDisposable, and every reply comes back through
        // successAction or failedAction.
        present = ProductPresent(this,mDisposable)
        windowManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager!!.defaultDisplay
        // The display width is handed to the grid adapter.
        screenWidth = display.width
        requireView().findViewById<RecyclerView>(R.id.rv)!!.layoutManager = LinearLayoutManager(activity)
        rvLeftListAdapter = RVLeftListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv)?.adapter = rvLeftListAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_right)?.layoutManager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_right)?.addItemDecoration(SpaceItemDecoration(10))
        rvRightListAdapter = RVRightListAdapter(screenWidth)
        requireView().findViewById<RecyclerView>(R.id.rv_right)?.adapter = rvRightListAdapter
        // Tapping a category highlights it, shows the wait overlay and requests page 1 for its id.
        // typeId then carries that id into later load-more calls.
        rvLeftListAdapter?.setOnItemClickListener { _, _, position ->
            rvLeftListAdapter?.selectedPosition = position
            rvLeftListAdapter?.notifyDataSetChanged()
            requireView().findViewById<View>(R.id.dialog_wait)?.visibility = View.VISIBLE
            rvLeftListAdapter?.getItem(position)?.id.let {
                typeId = it
            }
            pageNumber = 1
            present?.getXinProductTypeList(rvLeftListAdapter?.getItem(position)?.id,"",pageNumber)
        }
        // Opens the details screen, passing the tapped product's id as the "id" extra.
        rvRightListAdapter?.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, ProductDetailsActivity::class.java)
            startActivity(intent.putExtra("id", rvRightListAdapter!!.getItem(position)!!.id))
        }
        val tv_rwqd = findViewById<TextView>(R.id.tv_rwqd)
        // The task-rush entry is disabled and greyed out unless the saved "type" value equals "0".
        if ("0" != SpUtils.getString(_mContext,"type")){
            tv_rwqd.isEnabled = false
            tv_rwqd.setBackgroundResource(R.drawable.bg_7_ebebeb)
        }
        rvRightListAdapter?.loadMoreModule?.apply {
            isAutoLoadMore = true
        }
        rvRightListAdapter?.loadMoreModule?.apply {
            // Automatic load-more is on, but it does not fire while the first page is too short to
            // fill the grid.
            isEnableLoadMoreIfNotFullPage = false
        }
        rvRightListAdapter?.loadMoreModule?.apply {
            setOnLoadMoreListener { initLoadMore() }
        }
    }

    /**
     * Requests the page in pageNumber for the current typeId. The success branch then advances
     * pageNumber.
     */
    private fun initLoadMore() {
        present?.getXinProductTypeList(typeId,"",pageNumber)
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen rebuilds the category list and reloads
        // the first category's first page.
        present?.getProductType()
    }

    /**
     * Each header entry and the notice icon open their own screen, with no extras.
     */
    @OnClick(R.id.tv_video, R.id.tv_activity,R.id.tv_new,R.id.tv_rwqd,R.id.tv_wlqd,R.id.iv_notice)
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.tv_video -> {
                startActivity(VideoInformationActivity::class.java)
            }
            R.id.tv_activity -> startActivity(ActivitiesZoneActivity::class.java)
            R.id.tv_new -> startActivity(NewsInformationActivity::class.java)
            R.id.tv_rwqd -> startActivity(TaskRushActivity::class.java)
            R.id.tv_wlqd -> startActivity(LogisticsGrabSheetActivity::class.java)
            R.id.iv_notice -> startActivity(RedPointNoticeActivity::class.java)
        }
    }

    override fun initData() {

    }

    /**
     * Holds the next page to request, starting at 1. A category tap or a new category list sets it
     * back to 1, and each successful product page moves it forward.
     */
    var pageNumber = 1
}
