/*
 * Builds a shipping order from a form and submits it. initView prefills the sender fields from
 * saved preferences and wires two click handlers. The address picker writes the chosen region
 * names and code into the activity's fields and shows the joined name in tv_selectAddress. The
 * commit handler checks every input in a fixed order and stops at the first rejected one. It then
 * packs the values, regionId and a radio-selected amount into a string map and posts it with
 * addShipping. regionId stays null until a picker selection has been made.
 */
package com.tordarix.guanggai.ui.activityStudy.logistics

import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.hjq.base.utils.checkBlank
import com.hjq.base.utils.rxKotlin
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.selectaddress.bean.City
import com.tordarix.guanggai.ui.activity.selectaddress.bean.County
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Province
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Street
import com.tordarix.guanggai.ui.activity.selectaddress.widget.AddressSelector
import com.tordarix.guanggai.ui.activity.selectaddress.widget.BottomDialog
import com.tordarix.guanggai.ui.activity.selectaddress.widget.OnAddressSelectedListener
import com.tordarix.mvp.iview.DeliveryServiceApi
import com.tordarix.mvp.iview.Village

/**
 * 创建物流单
 */
class CreateNewLogisticsActivity : MyActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_creat_new_logistics
    }

    override fun initView() {
        // Prefill reads the keys "address", "nickName" and "phone"; the user can still edit these
        // fields before submitting.
        findViewById<EditText>(R.id.et_fromAddress) .setText(SpUtils.getString(_mContext ,"address"))
        findViewById<EditText>(R.id.et_fromNickName).setText(SpUtils.getString(_mContext ,"nickName"))
        findViewById<EditText>(R.id.et_fromPhone) .setText(SpUtils.getString(_mContext ,"phone"))
        findViewById<TextView>(R.id.tv_selectAddress).setOnClickListener {
            val dialog = BottomDialog(this)
            dialog.setOnAddressSelectedListener(object : OnAddressSelectedListener {
                override fun onAddressSelected(province: Province?, city: City?, county: County?, street: Street?, village: Village?) {
                    val provinceName = province?.name ?: ""
                    val cityName = city?.name ?: ""
                    val countyName = county?.name ?: ""
                    val streetName = street?.name ?: ""
                    // A null street drops the village text too, even if a village was chosen. For
                    // example, provinces "A", city "B", county "C" and no street display as "ABC".
                    val streetVillage = if (street == null){""}else{
                        streetName + (village?.name ?:"")
                    }
                    val msg = provinceName + cityName + countyName + streetVillage
                    mprovince = province?.name ?: ""
                    mcity = city?.name ?: ""
                    marea = county?.name ?: ""
                    mtown = street?.name ?: ""
                    // Only the village code is kept as the region identifier, so a pick that stops
                    // above village level stores an empty string here.
                    regionId = village?.code ?: ""
                    findViewById<TextView>(R.id.tv_selectAddress).text = msg
                    dialog?.apply {
                        dismiss()
                    }
                }
            })
            // Closing the selector from inside dismisses the whole bottom dialog as well.
            dialog?.setDialogDismisListener(object: AddressSelector.OnDialogCloseListener{
                override fun dialogclose() {
                    dialog?.apply {
                        dismiss()
                    }
                }
            })

            dialog.setTextSize(14F)
            dialog.setIndicatorBackgroundColor(android.R.color.holo_orange_light)
            dialog.setTextSelectedColor(android.R.color.holo_orange_light)
            dialog.setTextUnSelectedColor(android.R.color.holo_blue_light)
            dialog.setSelectorAreaPositionListener(object : AddressSelector.onSelectorAreaPositionListener {
                override fun selectorAreaPosition(province: Int, city: Int, county: Int, street: Int, village: Int) {
                }
            })
            dialog.show()
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {//提交

            val map = ArrayMap<String,String?>()
            // A null result from checkBlank aborts the submit. Each later field uses the same
            // check through an early return, so the first rejected field, in this order, ends the
            // handler before any request is sent.
            val senderAddr = this.findViewById<EditText>(R.id.et_fromAddress).checkBlank("请输入发货人地址")
            if (senderAddr != null) {
                val senderName = this.findViewById<EditText>(R.id.et_fromNickName).checkBlank("请输入发货人昵称") ?: return@setOnClickListener
                val senderPhone = this.findViewById<EditText>(R.id.et_fromPhone).checkBlank("请输入发货人手机号码") ?: return@setOnClickListener
                val receiverAddrDetail = this.findViewById<EditText>(R.id.et_toAddress).checkBlank("请输入收货人地址详情") ?: return@setOnClickListener
                // The displayed region text is validated here, not regionId, so the text check
                // passes independently of the stored code.
                val receiverRegion = this.findViewById<TextView>(R.id.tv_selectAddress).checkBlank("请选择收货人地址") ?: return@setOnClickListener
                val receiverName = this.findViewById<TextView>(R.id.et_toNickName).checkBlank("请输入收货人昵称") ?: return@setOnClickListener
                val receiverPhone =  this.findViewById<EditText>(R.id.et_toPhone).checkBlank("请输入收货人手机号码") ?: return@setOnClickListener
                val productName =   this.findViewById<EditText>(R.id.et_productName).checkBlank("请输入产品名称") ?: return@setOnClickListener
                val productCount =   this.findViewById<EditText>(R.id.et_number).checkBlank("请输入产品数量") ?: return@setOnClickListener
                map["productCount"] = productCount
                map["productName"] = productName
                // The region text and the detail are concatenated with no separator, e.g. "ABC"
                // plus "Room 1" becomes "ABCRoom 1".
                map["receiverAddr"] = receiverRegion+receiverAddrDetail
                map["receiverName"] = receiverName
                map["receiverPhone"] = receiverPhone
                map["senderAddr"] = senderAddr
                map["senderName"] = senderName
                // This may be null if no address was ever picked, because the map allows null
                // values.
                map["regionId"] = regionId
                map["senderPhone"] = senderPhone
                // The buttons are tested from rb1 to rb5 and the first checked one wins: rb1 gives
                // "3" and rb5 gives "20". With none checked, an empty string is sent.
                val amount = when{
                    this.findViewById<RadioButton>(R.id.rb1).isChecked->{
                        "3"
                }
                    this.findViewById<RadioButton>(R.id.rb2).isChecked->{
                    "5"
                }
                    this.findViewById<RadioButton>(R.id.rb3).isChecked->{
                    "8"
                }
                    this.findViewById<RadioButton>(R.id.rb4).isChecked->{
                    "12"
                }
                    this.findViewById<RadioButton>(R.id.rb5).isChecked->{
                    "20"
                }
                    else -> ""
                }
                map["shippingAmout"] = amount
                // Only the success callback reacts to the response. The error callback does
                // nothing.
                ApiServices.getInstance().create(DeliveryServiceApi::class.java).addShipping(map).rxKotlin(
                    {
                        // A response code of 200 shows a toast and closes the screen. Any other
                        // code shows the server message and keeps the form open for retry.
                        if (200 == it.code){
                            toast("创建物流单成功")
                            this@CreateNewLogisticsActivity.finish()
                        }else{
                          toast(it.message)
                        }
                },{})
            }
        }
    }

    override fun initData() {
    }
    /**
     * These are filled only by the address picker callback; of this group, only regionId is added
     * to the submitted map.
     */
    var mprovince: String? = null
    var mcity:String? = null
    var marea:String? = null
    var mtown:String? = null
    var regionId:String? = null
}
