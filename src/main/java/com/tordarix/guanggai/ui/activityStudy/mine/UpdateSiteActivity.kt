/*
 * Creates a new address or edits an existing one, depending on whether an "id" extra was passed
 * in. In edit mode, initData asks AddressPresent for the stored address, and successAction fills
 * the form and the region fields from the reply. The region fields can also be set by the
 * BottomDialog picker. On confirm, the form is checked and then sent to addAddr or editAddr.
 * Successful add or edit replies set result 101 and close the screen. The presenter is built in
 * initView, and every later call uses it.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.view.View
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.selectaddress.bean.City
import com.tordarix.guanggai.ui.activity.selectaddress.bean.County
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Province
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Street
import com.tordarix.guanggai.chat.utils.citychoose.view.SelectAddressDialog
import com.tordarix.guanggai.ui.activity.selectaddress.widget.AddressSelector
import com.tordarix.guanggai.ui.activity.selectaddress.widget.BottomDialog
import com.tordarix.guanggai.ui.activity.selectaddress.widget.OnAddressSelectedListener
import com.tordarix.mvp.ipresent.AddressPresent
import com.tordarix.mvp.iview.AddressModel
import com.tordarix.mvp.iview.AddressView
import com.tordarix.mvp.iview.Village
import kotlinx.android.synthetic.main.activity_update_site.*

class UpdateSiteActivity : MyActivity(), AddressView {
    // Assigned in initView; the confirm handler dereferences it with !!, so it depends on initView
    // having run first.
    var present: AddressPresent? = null
    var mProvince: String? = null
    var mCity: String? = null
    var mArea: String? = null
    var mTown: String? = null
    // Filled either from the loaded address or from the picked village's code, and sent with both
    // add and edit requests.
    var regionId: String? = null
    val dialog: SelectAddressDialog? = null

    override fun <T> successAction(data: HttpData<T>, action: String) {
        // Replies whose code is not 200 reach no branch, so they produce no toast and no UI change
        // here.
        if (200 == data.code) {
            when (action) {
                "addrDetail" -> {
                    // An unchecked cast; it assumes the presenter delivers an AddressModel
                    // whenever the action is "addrDetail".
                    val addressModel = data.data as AddressModel
                    mArea = addressModel.region
                    mTown = addressModel.town
                    regionId = addressModel.regionId
                    mProvince = addressModel.province
                    mCity = addressModel.city
                    // The label shows only the region, while the province, city and town are kept
                    // in fields for resubmission.
                    tv_sites.text = addressModel.region
                    tv_name.setText(addressModel.name)
                    tv_tap.setText(addressModel.phone)
                    et_set_site.setText(addressModel.address)
                    // The switch is on only when isDefault is exactly "1"; any other value, null
                    // included, leaves it off.
                    sb_test_switch.isChecked = "1" == addressModel.isDefault
                }
                "addAddr" -> {
                    toast("添加地址成功")
                    setResult(101)
                    finish()
                }
                "editAddr" -> {
                    toast("修改地址成功")
                    setResult(101)
                    finish()
                }
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_site
    }

    override fun initView() {
        // Whether the "id" extra is present decides add or edit mode; the same check is repeated
        // in initData and in the confirm handler.
        setTitle(if (getString("id") != null) "修改地址" else "添加地址")
        present = AddressPresent(this, mDisposable)
        setLeftIcon(R.drawable.ic_back_black)
        setOnClickListener(R.id.tv_ok, R.id.tv_sites)
    }

    override fun initData() {
        if (getString("id") != null) {
            present?.addrDetail(getString("id"))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_sites -> {
                val bottomDialog = BottomDialog(this)
                bottomDialog.setOnAddressSelectedListener(object : OnAddressSelectedListener {
                    override fun onAddressSelected(province: Province?, city: City?, county: County?, street: Street?, village: Village?) {
                        // Only non-null levels are joined, with no separator; because the plus
                        // sits inside the street's else branch, the village name is appended only
                        // when a street exists, e.g. street "X" with village "Y" gives "...XY",
                        // while a null street drops the village as well.
                        val address = StringBuilder().append(if (province == null) "" else province.name)
                                .append(if (city == null) "" else city.name)
                                .append(if (county == null) "" else county.name)
                                .append(if (street == null) "" else street.name + if (village == null) "" else village.name).toString()
                        mProvince = if (province == null) "" else province.name
                        mCity = if (city == null) "" else city.name
                        mArea = if (county == null) "" else county.name
                        mTown = if (street == null) "" else street.name
                        // The region id comes only from the village code, so a pick without a
                        // village replaces any previously loaded id with an empty value.
                        regionId = if (village != null) village.code else ""
                        tv_sites.text = address
                        bottomDialog?.dismiss()
                    }
                })
                bottomDialog.setDialogDismisListener(object : AddressSelector.OnDialogCloseListener {
                    override fun dialogclose() {
                        bottomDialog?.dismiss()
                    }
                })
                bottomDialog.setTextSize(14f)
                bottomDialog.setIndicatorBackgroundColor(android.R.color.holo_orange_light)
                bottomDialog.setTextSelectedColor(android.R.color.holo_orange_light)
                bottomDialog.setTextUnSelectedColor(android.R.color.holo_blue_light)
                bottomDialog.setSelectorAreaPositionListener(object : AddressSelector.onSelectorAreaPositionListener {
                    override fun selectorAreaPosition(provincePosition: Int, cityPosition: Int, countryPosition: Int, streetPosition: Int, villagePosition: Int) {}
                })
                bottomDialog.show()
            }
            R.id.tv_ok -> {
                when {
                    // Checks run in order and only the first empty field is reported; the trim
                    // lambda strips every character at or below the space code, including control
                    // characters.
                    tv_name.text.toString().trim { it <= ' ' }.isEmpty() -> toast("姓名不能为空")
                    tv_tap.text.toString().trim { it <= ' ' }.isEmpty() -> toast("手机号不能为空")
                    et_set_site.text.toString().trim { it <= ' ' }.isEmpty() -> toast("详情地址不能为空")
                    // With no id this is a new address; otherwise the same fields plus the id go
                    // to editAddr.
                    getString("id") == null -> present!!.addAddr(
                            tv_name.text.toString().trim { it <= ' ' },
                            tv_tap.text.toString().trim { it <= ' ' },
                            mProvince,
                            mCity,
                            mArea,
                            mTown,
                            et_set_site.text.toString(),
                            if (sb_test_switch.isChecked) "1" else "0",regionId)
                    else -> present!!.editAddr(
                            getString("id"),
                            tv_name.text.toString().trim { it <= ' ' },
                            tv_tap.text.toString().trim { it <= ' ' },
                            mProvince,
                            mCity,
                            mArea,
                            mTown,"",
                            et_set_site.text.toString(),
                            if (sb_test_switch.isChecked) "1" else "0",regionId)
                }
            }
        }
    }

    override fun onLeftClick(v: View) {
        super.onLeftClick(v)
        // Finishing after the base handler makes the left icon always close the screen.
        finish()
    }
}
