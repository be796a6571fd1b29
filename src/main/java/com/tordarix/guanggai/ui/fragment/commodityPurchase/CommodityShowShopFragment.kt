/*
 * Shows a shop screen with product types in a left list and a two-column, paged grid of goods for
 * the selected type on the right, plus three buttons that open order lists by state and red-dot
 * badges for pending orders. Each resume reloads the types. Their success fills the left list,
 * picks the first type and requests its page 1. Each successful goods response adds a page and
 * advances pageNumber; a type click resets pageNumber, and load-more reuses it together with
 * typeId. All responses arrive in successAction keyed by action name, and any failure empties the
 * goods grid.
 */
package com.tordarix.guanggai.ui.fragment.commodityPurchase

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.hjq.base.SpUtils
import com.hjq.base.utils.setRefreshAndLoadMoreData
import com.tordarix.guanggai.R
import com.tordarix.guanggai.adapter.RVLeftListAdapter
import com.tordarix.guanggai.adapter.RVRightListAdapter
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.OrderYoBePaidActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.ProductDetailsActivity
import com.tordarix.guanggai.utils.DensityUtil
import com.tordarix.guanggai.utils.SpaceItemDecoration
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.ipresent.OtherPresent
import com.tordarix.mvp.ipresent.ProductPresent
import com.tordarix.mvp.iview.CountPointModel
import com.tordarix.mvp.iview.OrderView
import com.tordarix.mvp.iview.OtherView
import com.tordarix.mvp.iview.ProductTypeListModel
import com.tordarix.mvp.iview.ProductTypeModel
import com.tordarix.mvp.iview.ProductView

/**
 * Serves as the view for three presenters, and each of them reports back through successAction or
 * failedAction with an action name that picks the branch.
 */
class CommodityShowShopFragment : MyFragment<MyActivity>(), ProductView,OtherView,OrderView {
    var rvLeftListAdapter: RVLeftListAdapter? = null
    var present: ProductPresent? = null
    var rvRightListAdapter:  RVRightListAdapter?  = null
    /**
     * The next goods page to request for typeId; it stays equal to the page just requested until
     * that response succeeds and bumps it.
     */
    var pageNumber = 1
    var drawableRight: Drawable? = null

    var windowManager: WindowManager? = null

    var types = 0
        private set

    var screenWidth = 0

    var screenHeight = 0
        private set

    var typeId : String ?= null


    var otherPresent: OtherPresent? = null

    var orderPresent : OrderPresent ?= null

    override fun initView() {
        setOnClickListener(R.id.button_pay,R.id.button_shop,R.id.button_finish)
        // Needs the fragment attached to an activity; the pixel width read here is passed to the
        // grid adapter below.
        windowManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWidth = windowManager!!.defaultDisplay.width
        present = ProductPresent(this,mDisposable)
        val rv : RecyclerView? = requireView().findViewById(R.id.rv)
        if (rv != null) {
            rv.layoutManager = LinearLayoutManager(activity)
        }
        rvLeftListAdapter = RVLeftListAdapter()
        val rv1 : RecyclerView? = requireView().findViewById(R.id.rv)
        if (rv1 !=null){
            rv1.adapter = rvLeftListAdapter
        }
        val rv2 : RecyclerView? = requireView().findViewById(R.id.rv_right)
        if (rv2 != null) {
            rv2.layoutManager = GridLayoutManager(activity,2)
        }
        rvRightListAdapter = RVRightListAdapter(screenWidth)
        requireView().findViewById<RecyclerView>(R.id.rv_right).addItemDecoration(SpaceItemDecoration(10))
        val rv3 : RecyclerView? = requireView().findViewById(R.id.rv_right)
        if (rv3 != null) {
            rv3.adapter = rvRightListAdapter
        }
        rvLeftListAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                rvLeftListAdapter?.selectedPosition = position
                rvLeftListAdapter?.notifyDataSetChanged()
                // The wait overlay shown here is hidden again only in the getProductTypeList
                // branch or in failedAction.
                requireView().findViewById<View>(R.id.dialog_wait).visibility = View.VISIBLE
                // Load-more requests use it to stay on the selected type.
                typeId = rvLeftListAdapter?.getItem(position)?.id
                pageNumber = 1
                // Requests page 1 of the clicked type; when the stored "type" is "0" the stored
                // userId is sent as a filter, otherwise an empty string.
                present?.getProductTypeList(rvLeftListAdapter!!.getItem(position)!!.id, if ("0" == SpUtils.getString(_mContext, "type")) SpUtils.getString(_mContext, "userId") else "",pageNumber)
            }

        })

        rvRightListAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Opens the detail screen with the clicked goods' id under the "id" extra.
                startActivity(Intent(activity, ProductDetailsActivity::class.java).putExtra("id", rvRightListAdapter!!.getItem(position)!!.id))
            }

        })
        // Load-more fires on its own when the grid is scrolled to its end, but not while the
        // loaded page does not fill the screen.
        rvRightListAdapter?.loadMoreModule?.isAutoLoadMore = true
        rvRightListAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage= false
        rvRightListAdapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore() {
                initLoadMore()
            }
        })
    }

    /**
     * Runs on each load-more trigger; the page it asks for was set by the last successful goods
     * response.
     */
    private fun initLoadMore() {
        // Requests the page after the last one loaded, for the type in typeId, with the same
        // user filter as the first page.
        present?.getProductTypeList(typeId,if ("0" == SpUtils.getString(_mContext, "type")) SpUtils.getString(_mContext, "userId") else "",pageNumber)

    }

    override fun onClick(v: View) {
        // The state code and its label go to the order-list screen; a view id other than the three
        // buttons still starts it, just without extras.
        val intent = Intent(_mContext, OrderYoBePaidActivity::class.java)
        when (v.id) {
            R.id.button_pay -> {
                intent.putExtra("state", "1")
                intent.putExtra("stateValue", "待支付订单")
            }

            R.id.button_shop -> {
                intent.putExtra("state", "88")
                intent.putExtra("stateValue", "已支付订单")
            }

            R.id.button_finish -> {
                intent.putExtra("state", "77")
                intent.putExtra("stateValue", "已完成订单")
            }

        }
        startActivity(intent)

    }

    override fun onResume() {
        super.onResume()
        // Reset so the first goods page after the type request arrives while pageNumber is 1, and
        // the next load-more asks for page 2.
        pageNumber = 1
        // present is created in initView, so this request goes out only after initView has run.
        present?.getProductType()

        // New presenters are built on every resume and share mDisposable with present.
        otherPresent = OtherPresent(this, mDisposable)
        orderPresent = OrderPresent(this,mDisposable)
        // State codes "1" and "88" match the pay and paid buttons; the two responses set or clear
        // the red dots on tv_new_shop and tv_update_shop.
        orderPresent?.getOrderList2(_mContext,"1","")
        orderPresent?.getOrderList22(_mContext,"88","")

    }

    override fun initData() {

    }



    override fun getLayoutId(): Int {
        return R.layout.fragment_commodity_shop_recyclerview
    }

    companion object {
        private const val KEY_FRAGMENT_INT = "KEY_FRAGMENT_INT"

        /**
         * Stores position in the arguments under KEY_FRAGMENT_INT.
         */
        @JvmStatic
        fun newInstance(position: Int): CommodityShowShopFragment {
            val fragment = CommodityShowShopFragment()
            val args = Bundle()
            args.putInt(KEY_FRAGMENT_INT, position)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each branch casts data.data to the type that its action returns.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        when(action){
            "getProductType" -> {

                // A non-200 code leaves the left list and the grid as they were.
                if (200 == data.code) {
                    // Type "2" is always sorted after the numeric ids
                    val sorted = (data.data as  MutableList<ProductTypeModel>).sortedBy { if (it?.id == "2") {2000} else {it?.id?.toInt()?: 0} }
                    rvLeftListAdapter?.setList(sorted)
                    // The first row of the sorted list (the highlighted one); no types, no goods.
                    typeId = sorted.firstOrNull()?.id ?: return
                    // Page 1 of the first type; the grid keeps this type until another row is
                    // clicked.
                    present!!.getProductTypeList(typeId,if ("0" == SpUtils.getString(_mContext, "type")) SpUtils.getString(_mContext, "userId") else "",1)
                }

            }
            "getProductTypeList" -> {
                // Hidden on every goods response, even one that fails the check below.
                requireView().findViewById<View>(R.id.dialog_wait).visibility = View.GONE

                if (200 == data.code && data.data is ProductTypeListModel ){
                    // Gets pageNumber before the increment, that is, the page this response was
                    // requested for.
                    rvRightListAdapter?.setRefreshAndLoadMoreData(requireView().findViewById(R.id.rv_right), data.data.list,pageNumber)
                    // After page 1 of a type succeeds this becomes 2, the page the next load-more
                    // requests.
                    pageNumber++
                }

            }

            "todoCount" -> {
                // Shows a red dot on tv_order when any of the four counts is non-zero; if all four
                // are zero, its drawables are removed.
                if (((data.data as CountPointModel).goodsWaitDelivery == 0)
                    && ((data.data as CountPointModel).shippingWaitSend1 == 0)
                    && ((data.data as CountPointModel).shippingWaitSend2 == 0)
                    && ((data.data as CountPointModel).goodsWaitPay == 0)
                ){
                    requireView().findViewById<TextView>(R.id.tv_order)?.setCompoundDrawables(null, null, null, null)
                }else{
                    val drawableRight: Drawable? = ContextCompat.getDrawable(
                        _mContext,
                        R.drawable.red_dot
                    )
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to 10 dp square first; without them the dot has no size.
                    drawableRight?.setBounds(
                        0, 0,
                        DensityUtil.dip2px(_mContext, 10f),
                        DensityUtil.dip2px(_mContext, 10f)
                    )
                    requireView().findViewById<TextView>(R.id.tv_order)?.setCompoundDrawables(
                        null,
                        null,
                        drawableRight,
                        null
                    )
                    requireView().findViewById<TextView>(R.id.tv_order)
                        ?.compoundDrawablePadding = DensityUtil.px2dip(_mContext, 1f)

                }


            }
            "getOrderList2" -> {
                // A non-empty pending-payment list marks tv_new_shop, and an empty one clears its
                // drawables.
                if ((data.data as MutableList<*>).isNotEmpty()) {

                    drawableRight = ContextCompat.getDrawable(_mContext, R.drawable.red_dot)
                    drawableRight?.setBounds(
                        0,
                        0,
                        DensityUtil.dip2px(_mContext, 10f),
                        DensityUtil.dip2px(_mContext, 10f)
                    )
                    requireView().findViewById<TextView>(R.id.tv_new_shop)
                        .setCompoundDrawables(null, null, drawableRight, null)
                    requireView().findViewById<TextView>(R.id.tv_new_shop).compoundDrawablePadding =
                        DensityUtil.px2dip(_mContext, 4f)
                }else{
                    requireView().findViewById<TextView>(R.id.tv_new_shop)?.setCompoundDrawables(null, null, null, null)
                }

            }

            "getOrderList22" -> {

                // Same rule for the paid ("88") list on tv_update_shop.
                if ((data.data as MutableList<*>).isNotEmpty()) {

                    drawableRight = ContextCompat.getDrawable(_mContext, R.drawable.red_dot)
                    drawableRight?.setBounds(
                        0,
                        0,
                        DensityUtil.dip2px(_mContext, 10f),
                        DensityUtil.dip2px(_mContext, 10f)
                    )
                    requireView().findViewById<TextView>(R.id.tv_update_shop)
                        .setCompoundDrawables(null, null, drawableRight, null)
                    requireView().findViewById<TextView>(R.id.tv_update_shop).compoundDrawablePadding =
                        DensityUtil.px2dip(_mContext, 4f)
                }else{
                    requireView().findViewById<TextView>(R.id.tv_update_shop)?.setCompoundDrawables(null, null, null, null)
                }

            }
        }
    }

    /**
     * Called for a failure of any action, including the order-list and type requests.
     */
    override fun failedAction(errMessage: String?, action: String) {
        // Any failure empties the goods grid and shows the error empty view, whatever request
        // failed.
        rvRightListAdapter?.data?.clear()
        rvRightListAdapter?.notifyDataSetChanged()
        EmptyViewHelper.setErrEmpty(
            requireView().findViewById<RecyclerView>(R.id.rv_right), "数据出错了"
        )
        // Also hides the wait overlay shown by a type click.
        requireView().findViewById<View>(R.id.dialog_wait).visibility = View.GONE

    }

}
