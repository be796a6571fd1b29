/*
 * Edits a saved address. A bottom dialog picks the region levels and stores each level in fields,
 * and the confirm button sends those fields with the typed detail line to AddressPresent.editAddr.
 * The contact name and phone come from SpUtils storage, not from input. The region fields start
 * empty, so confirming without a selection sends empty strings. The presenter replies through
 * successAction, which closes the screen whatever the code, or failedAction, which only shows the
 * message.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.widget.EditText
import android.widget.TextView

import com.hjq.bar.TitleBar
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.selectaddress.bean.City
import com.tordarix.guanggai.ui.activity.selectaddress.bean.County
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Province
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Street
import com.tordarix.guanggai.ui.activity.selectaddress.widget.AddressSelector
import com.tordarix.guanggai.ui.activity.selectaddress.widget.BottomDialog
import com.tordarix.guanggai.ui.activity.selectaddress.widget.OnAddressSelectedListener
import com.tordarix.mvp.ipresent.AddressPresent
import com.tordarix.mvp.iview.AddressView
import com.tordarix.mvp.iview.Village

class UpdateAddressActivity : MyActivity(), AddressView {


    private var provinceName = ""
    private var cityName = ""
    private var countyName = ""
    private var townName = ""
    /**
     * Holds the village code, not a name; it is empty when the picker returns no village.
     */
    private var regionId = ""
    private val addressBuilder = StringBuilder()

    override fun getLayoutId(): Int {
        return R.layout.activity_update_address
    }

    override fun initView() {

        findViewById<TitleBar>(R.id.titleBarView).setTitle("修改地址")

        val presenter = AddressPresent(this, mDisposable)

        // Only a stored "type" of "0" gives the first caption; any other value gives the second.
        if ("0" == SpUtils.getString(this, "type")) {
            findViewById<TextView>(R.id.tv_addressType).setText("庄园地址")
        } else {
            findViewById<TextView>(R.id.tv_addressType).setText("府邸地址")
        }

        // A new dialog is built on every tap, so the listeners below refer to that instance only.
        findViewById<TextView>(R.id.tv_selce_site).setOnClickListener {
            //new一个底部弹出对话框
            val dialog = BottomDialog(this@UpdateAddressActivity)
            //设置地址选择监听
            dialog.setOnAddressSelectedListener(object : OnAddressSelectedListener {
                override fun onAddressSelected(
                    province: Province?,
                    city: City?,
                    county: County?,
                    street: Street?,
                    village: Village?
                ) {
                    // Each null level adds an empty string, and the village name is added only
                    // when a street exists. For example, province A, city B, no county, street D
                    // and village E give "ABDE".
                    val stringBuilder = StringBuilder()
                    stringBuilder.append(if (province == null) "" else province.name)
                        .append(if (city == null) "" else city.name)
                        .append(if (county == null) "" else county.name)
                        .append(if (street == null) "" else street.name + (if (village == null) "" else village.name))

                    provinceName = if (province == null) "" else province.name
                    cityName = if (city == null) "" else city.name
                    countyName = if (county == null) "" else county.name
                    townName = if (street == null) "" else street.name
                    // All five fields are overwritten on each selection, so a later pick with
                    // fewer levels clears the deeper ones.
                    regionId = if (village == null) "" else village.code

                    this@UpdateAddressActivity.findViewById<TextView>(R.id.tv_selce_site).text = stringBuilder.toString()
                    addressBuilder.append(stringBuilder)

                    if (dialog != null) dialog.dismiss()
                }
            })

            dialog.setDialogDismisListener(object : AddressSelector.OnDialogCloseListener {
                override fun dialogclose() {
                    if (dialog != null) dialog.dismiss()
                }
            })

            dialog.setTextSize(14f)//这是设置item的字体大小
            //设置对话框指示器的背景颜色
            dialog.setIndicatorBackgroundColor(android.R.color.holo_orange_light)
            dialog.setTextSelectedColor(android.R.color.holo_orange_light)//被选中item的字体颜色
            dialog.setTextUnSelectedColor(android.R.color.holo_blue_light)//未被选中item的字体颜色
            //设置各级联动的监听
            dialog.setSelectorAreaPositionListener(object : AddressSelector.onSelectorAreaPositionListener {
                // Position changes are ignored; only the final result in onAddressSelected is
                // used.
                override fun selectorAreaPosition(province: Int, city: Int, county: Int, street: Int, village: Int) {

                }
            })

            dialog.show()

        }

        // Nothing is validated here; the selected fields and detail text are sent as they are,
        // even when empty.
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // The village and the default flag are passed as empty strings.
            presenter.editAddr(
                getString("addressId"),
                SpUtils.getString(_mContext, "nickName"),
                SpUtils.getString(_mContext, "phone"),
                provinceName,
                cityName,
                countyName,
                townName,
                "",
                findViewById<EditText>(R.id.et_site_xx).text.toString(),
                "",
                regionId
            )

        }



    }

    override fun initData() {

    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // The screen closes after any successful reply, including a non-200 code, so a rejected
        // edit also leaves the screen after showing the failure toast.
        toast( if (200 == data.code) "地址修改成功" else "地址修改失败")
        finish()
    }

    override fun failedAction(errMessage: String?, action: String) {
        // On failure the screen stays open with the chosen region and the typed detail kept.
        toast(errMessage)
    }
}
