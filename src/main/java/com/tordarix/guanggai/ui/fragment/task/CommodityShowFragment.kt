/*
 * Shows a two-pane product browser: a left list of product categories and a right two-column grid
 * of the chosen category's products, loaded page by page, plus a red-dot badge on the order label.
 * On resume the presenter fetches categories, and the "getProductType" branch sorts them, fills
 * the left list, picks the first one and requests its first product page. Each
 * "getProductTypeList" reply fills or appends to the grid and advances pageNumber. Load-more and
 * left-item clicks reuse typeId and pageNumber, so the two must be reset together before a new
 * first page.
 */
package com.tordarix.guanggai.ui.fragment.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.PAGESIZE
import com.hjq.base.SpUtils
import com.hjq.base.pay.RxBus
import com.tordarix.guanggai.R
import com.tordarix.guanggai.adapter.RVLeftListAdapter
import com.tordarix.guanggai.adapter.RVRightListAdapter
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.guanggai.ui.activityStudy.task.AddShopActivity
import com.tordarix.guanggai.ui.activityStudy.task.EditTheProductActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.ProductDetailsActivity
import com.tordarix.guanggai.ui.zz.ZZPendingActivity
import com.tordarix.guanggai.utils.DensityUtil
import com.tordarix.mvp.ipresent.OtherPresent
import com.tordarix.mvp.ipresent.ProductPresent
import com.tordarix.mvp.iview.CountPointModel
import com.tordarix.mvp.iview.OtherView
import com.tordarix.mvp.iview.ProductTypeListModel
import com.tordarix.mvp.iview.ProductTypeModel
import com.tordarix.mvp.iview.ProductView

class CommodityShowFragment : MyFragment<CopyActivity?>(), ProductView, OtherView {
    /**
     * Page number of the next product request. It starts at 1, is reset to 1 whenever the category
     * changes, and is incremented only after a successful page reply.
     */
    var pageNumber = 1
    var windowManager: WindowManager? = null
    var screenWidth = 0
    val screenHeight: Int =0
    val types: Int=0
    var rvLeftListAdapter: RVLeftListAdapter?= null
    var rvRightListAdapter: RVRightListAdapter ?=null
    var present: ProductPresent?= null
    var typeId: String?= null

    /**
     * Routes each presenter reply by its action name. Unknown actions are ignored.
     */
    override fun <T: Any?> successAction(data: HttpData<T>, action: String){
        when (action) {
            "getProductTypeList" -> {
                requireView().findViewById<View>(R.id.dialog_wait).visibility = View.GONE
                if (data.code == 200 && data.data is ProductTypeListModel) {
                    val productTypeListModel: ProductTypeListModel = data.data
                    // Page 1 replaces the grid contents, while later pages append to it. In both
                    // cases only items whose status is 2 are kept.
                    if (pageNumber == 1) {
                        if (productTypeListModel.list.isNotEmpty()) {
                            rvRightListAdapter?.setList(
                                productTypeListModel.list.filter { productTypeModel -> productTypeModel?.status== 2 }
                            )
                        } else {
                            rvRightListAdapter?.data?.clear();
                            rvRightListAdapter?.notifyDataSetChanged()
                            // An empty first page clears whatever the previous category showed
                            // before the empty message is set.
                            EmptyViewHelper.setErrEmpty(
                                requireView().findViewById(
                                    R.id.rv_right
                                ), "暂无相关数据"
                            )
                        }
                    } else {
                        rvRightListAdapter?.addData(productTypeListModel.list.filter { it.status == 2 })
                    }
                    // The end test uses the size of the unfiltered list. A full server page
                    // therefore allows another load even if most of its items were dropped by the
                    // status filter.
                    if (productTypeListModel.list.size < PAGESIZE) {
                        if (pageNumber == 1) {
                            // When the first page is already short there is only one page, so the
                            // end footer is hidden. A short later page ends loading with the
                            // footer shown.
                            rvRightListAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            rvRightListAdapter?.loadMoreModule?.loadMoreEnd(false)
                        }
                    } else {
                        rvRightListAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                    // Only runs for code 200, so after a failed page the same page is requested
                    // again on the next load.
                    ++pageNumber
                }
            }
            "todoCount" -> {
                // Replies whose data is not a CountPointModel are ignored.
                val countPoint = data!!.data as? CountPointModel ?: return
                // The dot is removed only when all four counters are zero. Any non-zero counter
                // shows it.
                if (countPoint.goodsWaitDelivery == 0 && countPoint.shippingWaitSend1 == 0 && countPoint.shippingWaitSend2 == 0 && countPoint.goodsWaitPay == 0){
                    requireView().findViewById<TextView?>(R.id.tv_order)?.setCompoundDrawables(null,null,null,null)
                }else{
                    val rightDrawable = ContextCompat.getDrawable(_mContext, R.drawable.red_dot)
                    // setCompoundDrawables draws nothing unless bounds are set, so the dot is
                    // sized to 10dp by 10dp here.
                    rightDrawable?.setBounds(0, 0, DensityUtil.dip2px(_mContext,10F),DensityUtil.dip2px(_mContext,10F))
                    requireView().findViewById<TextView?>(R.id.tv_order)?.setCompoundDrawables(null,null,rightDrawable,null)
                    requireView().findViewById<TextView?>(R.id.tv_order)?.compoundDrawablePadding = DensityUtil.px2dip(_mContext,1F)
                }

            }
            "getProductType" -> {
                if (data!!.code == 200 && data.data is MutableList<*>){
                    val productTypeModels = data.data as MutableList<ProductTypeModel>
                    val sortedTypes = productTypeModels        //拿到数据源
                                .sortedBy { if (it?.id == "2") 2000 else it?.id?.toInt() ?: 0 }
                    rvLeftListAdapter?.setList(sortedTypes)
                    // With no categories the method returns before any product request is made.
                    typeId = sortedTypes.firstOrNull()?.id ?: return//默认加载第一个分类数据
                    pageNumber = 1
                    // Asks for page 1 directly. pageNumber was reset first, so the increment after
                    // the reply moves it to 2.
                    present?.getProductTypeList(typeId, SpUtils.getString(_mContext,"userId"), 1)
                }
            }
            else -> {}
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_add_shop ->
                startActivityForResult(Intent(getActivity(), AddShopActivity::class.java)
                ) { resultCode, data ->
                    if (resultCode == 101) {
                        initData()
                    }
                }
            R.id.tv_annotation_feedback ->                 //注释管理
                startActivity(EditTheProductActivity::class.java)
            R.id.tv_order->{
                val intent = Intent(_mContext, ZZPendingActivity::class.java)
                // The pending-orders screen is opened with state "3".
                intent.putExtra("state","3")
                startActivity(intent)
            }
        }
    }
    /**
     * Called by the load-more listener. It uses the typeId and pageNumber left behind by the last
     * successful reply.
     */
    private fun initLoadMore() {
        //加载更多分类 左边列表点击多少 即为多少
        present?.getProductTypeList(typeId, SpUtils.getString(_mContext,"userId"), pageNumber)
    }

    /**
     * The same handling applies to every action, the count request included: the wait overlay is
     * hidden and the grid shows the empty message.
     */
    override fun failedAction(errMessage: String?, action: String){
        requireView().findViewById<View>(R.id.dialog_wait).visibility = View.GONE
        EmptyViewHelper.setErrEmpty(requireView().findViewById(R.id.rv_right), "暂无相关数据")
    }


    override fun initView() {
        setOnClickListener(R.id.tv_add_shop, R.id.tv_annotation_feedback,R.id.tv_order)
        val context = getActivity()
        windowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val disPlay = windowManager!!.defaultDisplay
        // The display width is passed to RVRightListAdapter.
        screenWidth = disPlay.width
        present = ProductPresent(this, mDisposable)
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        rvLeftListAdapter = RVLeftListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = rvLeftListAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_right).layoutManager = GridLayoutManager(context, 2)
        rvRightListAdapter = RVRightListAdapter(screenWidth)
        requireView().findViewById<RecyclerView>(R.id.rv_right).adapter = rvRightListAdapter

        rvLeftListAdapter?.setOnItemClickListener { _, _, position ->
            //item点击事件
            rvLeftListAdapter?.selectedPosition = position
            rvLeftListAdapter?.notifyDataSetChanged()
            requireView().findViewById<View>(R.id.dialog_wait).visibility = View.VISIBLE
            pageNumber = 1
            typeId = rvLeftListAdapter?.getItem(position)?.id
            present?.getProductTypeList(typeId, SpUtils.getString(_mContext,"userId"),pageNumber)
        }
        rvRightListAdapter!!.setOnItemClickListener { _, _, position ->  //跳转商品详情界面
            startActivity(
                Intent(getActivity(), ProductDetailsActivity::class.java).putExtra(
                    "id",
                    rvRightListAdapter!!.getItem(position)!!.id
                )
            )
        }
        rvRightListAdapter?.loadMoreModule?.isAutoLoadMore = true
        // With auto load on, the next page loads as the grid scrolls to its end, but not when the
        // first page does not fill the screen.
        rvRightListAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
       rvRightListAdapter?.loadMoreModule?.setOnLoadMoreListener { initLoadMore() }

    }
    var otherPresent: OtherPresent? = null
    override fun initData() {
        otherPresent = OtherPresent(this, mDisposable)
        otherPresent!!.todoCount()
    }

    override fun onResume() {
        super.onResume()
        // Categories are refetched on every resume. Each reply resets the view to the first
        // category and page 1.
        present?.getProductType()

                // A new RxBus subscription is created on every resume and held in mDisposable.
                // Intents whose actionType is "红点提示" refresh the red-dot counts, and errors are
                // swallowed by the empty handler.
                val disposable = RxBus.default.toFlowable(Intent::class.java).subscribe({ intent ->
                    if (intent != null && "红点提示" == intent.getStringExtra("actionType")) {
                        otherPresent?.todoCount()
                    }
                }) { }
                mDisposable.add(disposable)

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_commodity_recyclerview
    }

    companion object {
        private const val KEY_FRAGMENT_INT = "KEY_FRAGMENT_INT"
        @JvmStatic
        fun newInstance(position: Int): CommodityShowFragment {
            val fragment = CommodityShowFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_FRAGMENT_INT, position)
            fragment.arguments = bundle
            return fragment
        }

    }

}
