/*
 * Drives a buy-now screen for a single product whose id comes from the launching intent's "id"
 * extra. initData starts two requests, the default address and the goods detail, and initView
 * wires the address picker and the pay button. Every network reply comes back through
 * successAction, which chooses a branch by its action string. Those branches form a chain:
 * selectPayMethod places the order with buyGoods, buyGoods requests payment data with
 * payProductOrder, and payProductOrder hands the result to a third-party payment app through
 * PayPresent. The fields addressId and payMethod carry values from one step of that chain to the
 * next.
 */
package com.tordarix.guanggai.ui.activityStudy.xintiandi

import android.content.Intent
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.bingoogolapple.bgabanner.BGABanner
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activityStudy.mine.AddressActivity
import com.tordarix.guanggai.utils.ImageLoaderUtil
import com.tordarix.guanggai.widget.NumberAddSubView
import com.tordarix.mvp.ipresent.AddressPresent
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.ipresent.PayPresent
import com.tordarix.mvp.ipresent.PayRequest
import com.tordarix.mvp.ipresent.ProductPresent
import com.tordarix.mvp.iview.AddressModel
import com.tordarix.mvp.iview.AddressView
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderView
import com.tordarix.mvp.iview.PayResultModel
import com.tordarix.mvp.iview.PayView
import com.tordarix.mvp.iview.ProductTypeModel
import com.tordarix.mvp.iview.ProductView
import com.tencent.mm.opensdk.openapi.IWXAPI

class PayActivity : MyActivity(), AddressView, ProductView, OrderView, PayView {

    /**
     * Quantity stepper. Its current value sets the displayed total price and the "count" sent when
     * the order is placed.
     */
    var nb_addsub_view: NumberAddSubView? = null
    var bottonBanner: BGABanner? = null
    var isVideoSels: Int = 0
        private set
    var productPresent: ProductPresent? = null
    var msgApi: IWXAPI? = null
    var payPresent: PayPresent? = null
    /**
     * Holds the pay method chosen in the selectPayMethod step until the buyGoods reply uses it to
     * request payment.
     */
    var payMethod = 0


    /**
     * Handles every successful callback from the presenters, matched by action name. A reply whose
     * code is not 200 changes nothing here, and an unknown action name is ignored.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (data.code == 200) {
            when (action) {
                "myDefaultAddr" -> {
                    data.let {
                        if (data.data is AddressModel) {
                            // Fills the address block and records its id, so an order can be
                            // placed without opening the address picker.
                            val addressModel: AddressModel = data.data
                            val txtSite = findViewById<TextView?>(R.id.tv_addres_hint)
                            if (addressModel == null) {
                                txtSite!!.text = "请选择地址"
                            } else {
                                val name = findViewById<TextView?>(R.id.tv_address_name)
                                name!!.text = addressModel.name
                                val phone = findViewById<TextView?>(R.id.tv_addres_tel)
                                phone!!.text = addressModel.phone
                                val address = findViewById<TextView?>(R.id.tv_addres_site)
                                address!!.text = addressModel.address.toString()
                                addressId = addressModel.id
                                txtSite?.text = ""
                            }
                        }
                    }

                }
                "goodsDetail" -> {
                    val list = ArrayList<String>()
                    if (data.code == 200) {
                        val product = data.data as ProductTypeModel
                        // Collects the banner image URLs in the order the server lists them.
                        for (i in 0 until product.mainPictures.size) {
                            list.add(product.mainPictures[i].picUrl)
                        }
                        val tv_productName = findViewById<TextView?>(R.id.tv_productAddress)
                        tv_productName!!.text = "庄园地址：" + product.deliveryAddress.region + product.deliveryAddress.address
                        bottonBanner?.setData(R.layout.item_fresco, list, null)
                        bottonBanner?.setAdapter(BGABanner.Adapter<CardView, String> { banner, itemView, model, position ->
                            val adaImg = itemView.findViewById<ImageView?>(R.id.sdv_item_fresco_content)
                            ImageLoaderUtil.loadImg(adaImg, model)
                        })
                        val tv_productTitle = findViewById<TextView?>(R.id.tv_name)
                        tv_productTitle!!.text = product.name
                        val price = findViewById<TextView?>(R.id.tv_money)
                        price!!.text = product.price
                        if (data.data != null) {
                            // The stepper's upper bound is the stock count converted to Int, and
                            // its lower bound is set to 1 just below.
                            nb_addsub_view!!.maxValue = product.stock.toInt()
                        }
                        nb_addsub_view!!.minValue = 1

                        val tv_productPrice = findViewById<TextView?>(R.id.tv_money)
                        tv_productPrice!!.setText("" + product.price)

                        val tv_productTotalPrice = findViewById<TextView?>(R.id.tv_money2)
                        // The initial total is the stepper value multiplied by the price string
                        // parsed as a Double. For example, a quantity of 3 at price "12.5" gives
                        // 37.5, which is then formatted by the rmb_price_double string resource.
                        tv_productTotalPrice!!.setText(_mContext.getString(R.string.rmb_price_double, (nb_addsub_view!!.value * product.price.toDouble())))
                        val createdAt = findViewById<TextView?>(R.id.tv_timeupload)
                        createdAt!!.text = "创建时间：" + DateTimeUtils.dealDateFormat(product.createdAt)

                        // Both handlers recompute the total from nb_addsub_view.value instead of
                        // the value argument, using the same formula as the initial total.
                        nb_addsub_view!!.setOnButtonClickListenter(object : NumberAddSubView.OnButtonClickListenters {
                            // 加按钮点击的时候
                            override fun onButtonAddClick(view: View, value: Int) {
                                val tv_productTotalPrice = findViewById<TextView?>(R.id.tv_money2)
                                tv_productTotalPrice!!.setText(_mContext.getString(R.string.rmb_price_double, (nb_addsub_view!!.value * product.price.toDouble())))
                            }

                            override fun onButtonSubClick(view: View, value: Int) {
                                val tv_productTotalPrice = findViewById<TextView?>(R.id.tv_money2)
                                tv_productTotalPrice!!.setText(_mContext.getString(R.string.rmb_price_double, (nb_addsub_view!!.value * product.price.toDouble())))
                            }
                        })

                    } else {
                        toast(data.message)
                    }
                }
                "buyGoods" -> {
                    // The order id returned by buyGoods is paired with the payMethod stored
                    // earlier to ask for the payment parameters.
                    val orderId = (data.data as OrderModel).id

                    OrderPresent(this@PayActivity, mDisposable).payProductOrder(orderId, payMethod)
                }
                "payProductOrder" -> {
                    val payResultModel = data.data as PayResultModel
                    // Passes the server's payment parameters to PayPresent, which launches the
                    // third-party payment app.
                    payPresent?.payThirdApp(payResultModel)
                }
                "selectPayMethod" -> {
                    data.let {
                        if (data.data is PayRequest) {
                            val payRequest: PayRequest = data.data
                            // Builds the buyGoods request body: a one-element list holding the
                            // selected quantity and this screen's product id.
                            var goodsList = ArrayList<Map<String, Any>>()
                            var buyGoodsMap = ArrayMap<String, Any>()
                            buyGoodsMap.put("count", nb_addsub_view!!.value)
                            buyGoodsMap.put("goodsId", getString("id"))
                            goodsList.add(buyGoodsMap)
                            // This must be stored before buyGoods is called, because the buyGoods
                            // branch reads payMethod when its reply arrives.
                            payMethod = payRequest.payMethod
                            productPresent?.buyGoods(goodsList, addressId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every failed request for every action only shows the error message, so the purchase chain
     * stops at the step that failed.
     */
    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }

    /**
     * Forwards the outcome reported by the payment app to PayPresent to be shown. The payType
     * argument is not passed on.
     */
    override fun payResult(isSuccess: Boolean, payType: String?) {
        payPresent?.showPayResult(isSuccess, "10000")
    }

    /**
     * Stays empty until either the default-address reply or the address picker fills it in.
     */
    var addressId: String = ""

    override fun initView() {
        nb_addsub_view = findViewById<NumberAddSubView?>(R.id.nb_addsub_view)
        payPresent = PayPresent(this, this, mDisposable)
        initStutyBottonBanner()
        setTitle("立即购买")
        findViewById<LinearLayout?>(R.id.ll_address)!!.setOnClickListener {

            // Opens the address list in a mode selected by the "chooseAddress" extra, and receives
            // the choice through the result callback.
            startActivityForResult(Intent(activity, AddressActivity::class.java)
                    .putExtra("chooseAddress", "payActivity")) { resultCode, data ->
                if (resultCode == 101) {

                    // Result code 101 means an address was chosen. Any other result leaves the
                    // current address and addressId unchanged.
                    val tvAdress = findViewById<TextView?>(R.id.tv_addres_site)
                    val name = findViewById<TextView?>(R.id.tv_address_name)
                    val phone = findViewById<TextView?>(R.id.tv_addres_tel)
                    tvAdress?.text = data!!.getStringExtra("address")
                    addressId = data!!.getStringExtra("addressId")
                    name!!.text = data.getStringExtra("name")
                    phone!!.text = data.getStringExtra("phone")
                }
            }
        }
        findViewById<TextView?>(R.id.tv_pay)!!.setOnClickListener {
            var tv_address_site = findViewById<TextView?>(R.id.tv_addres_site)
            // The check uses the displayed address text, not addressId. The text is filled by the
            // default-address reply or by the picker.
            if (!TextUtils.isEmpty(tv_address_site?.text.toString())) {
                // Starts the purchase chain. The reply comes back to successAction as
                // "selectPayMethod".
                payPresent?.selectPayMethod("", getString("id"))
            } else {
                toast("请先添加一个地址")
            }
        }
    }

    fun initStutyBottonBanner() {
        // Looks up the product image banner, turns on auto-play, and keeps it in bottonBanner so
        // the goodsDetail reply can fill it.
        bottonBanner = findViewById<BGABanner?>(R.id.botton_banner)
        bottonBanner?.setAutoPlayAble(true)
    }

    override fun initData() {
        // Sends two independent requests. Each reply updates its own views in successAction, so
        // neither depends on the other arriving first.
        val present = AddressPresent(this, mDisposable)
        present.myDefaultAddr()
        productPresent = ProductPresent(this, mDisposable)
        productPresent?.goodsDetail(getString("id"))
    }

    /**
     * Supplies the layout whose view ids are looked up throughout this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }
}
