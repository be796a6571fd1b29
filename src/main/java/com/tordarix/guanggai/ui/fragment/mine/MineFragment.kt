/*
 * Builds the profile tab: it sends taps on the profile menu entries to their screens, reloads the
 * user profile through UserPresent each time the tab resumes, and checks for a newer app build.
 * The version check runs on resume and again when the update entry is tapped; a newer build gets a
 * red dot on that entry and, if the server sends a download URL, an UpdateDialog. State is shared
 * through fields: the profile sets addressId for the settings screen, and the version check sets
 * downloadUrl. initView must create the presenter before onResume uses it, and every request
 * subscription is added to mDisposable.
 */
package com.tordarix.guanggai.ui.fragment.mine

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.UserInfo

import com.blankj.utilcode.util.AppUtils
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.SpUtils
import com.hjq.base.utils.rxKotlin
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.activity.ChatActivity
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.guanggai.ui.activityStudy.mine.FeedbackActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyCollectionActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyEarningsActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyMaterialActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyMoneActivity
import com.tordarix.guanggai.ui.activityStudy.mine.SettingMineActivity
import com.tordarix.guanggai.ui.activityStudy.mine.WithdrawDepositActivity
import com.tordarix.guanggai.ui.dialog.UpdateDialog
import com.tordarix.guanggai.utils.DensityUtil
import com.tordarix.guanggai.utils.ImageLoaderUtil
import com.tordarix.guanggai.widget.roundness.RCImageView
import com.tordarix.library_order.MineOrderListActivity
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.UserView

import kotlin.system.exitProcess

/**
 * Implements UserView so the UserPresent built in initView can report results back through
 * successAction and failedAction.
 */
class MineFragment : MyFragment<CopyActivity>(), View.OnClickListener, UserView {
    companion object {

        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    /**
     * Null until initView runs, so the safe call in onResume does nothing if resume comes first.
     */
    var present: UserPresent? = null
    /**
     * Starts empty and is replaced by the profile's address id, which may be null; it is forwarded
     * to the settings screen.
     */
    var addressId: String? = ""


    /**
     * Holds the URL from the last version check that reported a newer build.
     */
    var downloadUrl: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {
        // The presenter is given the fragment's mDisposable, the same container the version-check
        // subscriptions are added to.
        present = UserPresent(this, mDisposable)
        mMyInfo = JMessageClient.getMyInfo()
        // The JMessage avatar is cached under "headimg" until a profile load overwrites it; a null
        // avatar is stored as the text "null" because of the string template.
        SpUtils.putString(activity, "headimg", "${mMyInfo?.avatar}")

        // All ten entries share this fragment as listener, and onClick picks the target by view
        // id.
        listOf<TextView>(
            findViewById(R.id.tv_money),
            findViewById(R.id.tv_tx),
            findViewById(R.id.tv_wdzc),
            findViewById(R.id.tv_my),
            findViewById(R.id.tv_lsrw),
            findViewById(R.id.tv_yjfk),
            findViewById(R.id.tv_kefu),
            findViewById(R.id.tv_updateInfo),
            findViewById(R.id.tv_setting),
            findViewById(R.id.tv_bindIdCart)
        ).forEach { item -> item.setOnClickListener(this) }

        findViewById<TextView>(R.id.tv_versionName)?.text = AppUtils.getAppVersionName()
        // The orders entry is shown and clickable only when the stored "type" is "0"; otherwise it
        // is hidden and gets no listener.
        if ("0" == SpUtils.getString(_mContext, "type")) {
            findViewById<TextView>(R.id.tv_order).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_order).setOnClickListener(this)
        } else {
            findViewById<TextView>(R.id.tv_order).visibility = View.GONE
        }
        // The radio group is hidden, and its three buttons get listeners that do nothing.
        findViewById<RadioGroup>(R.id.rg_group).visibility = View.GONE
        findViewById<RadioButton>(R.id.rb1).setOnClickListener {
        }
        findViewById<RadioButton>(R.id.rb2).setOnClickListener {
        }
        findViewById<RadioButton>(R.id.rb3).setOnClickListener {

        }

    }

    /**
     * Logs out of JMessage and then ends the process with status 0.
     */
    private fun reStartApp() {
        JMessageClient.logout()
        exitProcess(0)


    }

    override fun initData() {


    }

    /**
     * Runs on every resume, so the profile and the update badge are refreshed each time the tab
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        // Falls back to an empty user id when none is stored.
        present?.getUserInfo(SpUtils.getString(_mContext, "userId",""))
        (ApiServices.getInstance().create(AppVersionServiceApi::class.java)
            .checkNewVersion(ArrayMap<String, String>().apply {
                // The platform and version parameters are fixed values, not the running app's
                // version.
                this["plateform"] = "1"
                this["version"] = "1"
            })
            .rxKotlin({
                //请求成功
                when (it.code) {
                    200 -> {
                        // Compares the server's versionNum with the installed version code; for
                        // example, server 12 against local 11 shows the badge, while 11 against 11
                        // goes to the else branch.
                        if (it.data.versionNum > AppUtils.getAppVersionCode()) {
                            findViewById<TextView>(R.id.tv_updateInfo).text = "发现新版本"
                            var drawable: Drawable?
                            drawable =
                                ContextCompat.getDrawable(_mContext, R.drawable.red_dot)
                            // Sets the bounds to a 10dp square, which setCompoundDrawables needs
                            // because it draws the drawable at its existing bounds.
                            drawable?.setBounds(
                                0,
                                0,
                                DensityUtil.dip2px(_mContext, 10.0f),
                                DensityUtil.dip2px(_mContext, 10.0f)
                            ) //设置边界
                            findViewById<TextView>(R.id.tv_updateInfo).setCompoundDrawables(
                                null,
                                null,
                                drawable,
                                null
                            )//画在右边
                            findViewById<TextView>(R.id.tv_updateInfo).compoundDrawablePadding =
                                DensityUtil.dip2px(_mContext, 4.0f)
                            downloadUrl = it.data.downloadUrl
                            // The dialog opens only when a non-empty URL came back; forceUpdate is
                            // true only for the string "1".
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                UpdateDialog.Builder(_mContext)
                                    .setVersionName(it.data.versionNum.toString())
                                    .setUpdateLog("发现了最新的版本快来更新吧\n本次更新不会删除您的任何数据")
                                    .setForceUpdate("1" == it.data.forceUpdate)
                                    .setDownloadUrl(downloadUrl)
                                    .show()

                            }

                        } else {
                            // Only the text is cleared here; the compound drawable is left as it
                            // was.
                            findViewById<TextView>(R.id.tv_updateInfo).text = ""
                        }
                    }
                    else -> {
                    }
                }
            }, {
                // A failed request clears the entry text without telling the user.
                findViewById<TextView>(R.id.tv_updateInfo).text = ""

            })
            ).let {
                // The subscription is added to mDisposable alongside the presenter's requests.
                mDisposable.add(it)
            }
    }

    var mMyInfo: UserInfo? = null

    /**
     * Each id starts one screen, except the update entry, which runs the version check again.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_money -> {
                startActivity(MyEarningsActivity::class.java)
            }
            R.id.tv_tx -> {
                startActivity(WithdrawDepositActivity::class.java)

            }
            R.id.tv_wdzc -> {
                startActivity(MyMoneActivity::class.java)
            }
            R.id.tv_my -> {
                startActivity(MyMaterialActivity::class.java)
            }
            R.id.tv_lsrw -> {
                startActivity(MyCollectionActivity::class.java)
            }
            R.id.tv_yjfk -> {
                startActivity(FeedbackActivity::class.java)
            }

            R.id.tv_kefu -> {


                // Opens a chat with a fixed target id and a fixed title, not a per-user
                // conversation.
                startActivity(
                    Intent(
                        activity,
                        ChatActivity::class.java
                    ).putExtra("targetId", "12345654321")
                        .putExtra("conv_title", "在线客服")
                )
            }

            // Sends the same request as onResume, but it shows a shorter update log, removes the
            // dot when no newer build exists, and reports errors in a toast.
            R.id.tv_updateInfo -> {

                (ApiServices.getInstance().create(AppVersionServiceApi::class.java)
                    .checkNewVersion(ArrayMap<String, String>().apply {
                        this["plateform"] = "1"
                        this["version"] = "1"
                    })
                    .rxKotlin({
                        //请求成功
                        when (it.code) {
                            200 -> {
                                if (it.data.versionNum > AppUtils.getAppVersionCode()) {
                                    findViewById<TextView>(R.id.tv_updateInfo).text = "发现新版本"
                                    var drawable: Drawable?

                                    drawable =
                                        ContextCompat.getDrawable(_mContext, R.drawable.red_dot)
                                    drawable?.setBounds(
                                        0,
                                        0,
                                        DensityUtil.dip2px(_mContext, 10.0f),
                                        DensityUtil.dip2px(_mContext, 10.0f)
                                    ) //设置边界
                                    findViewById<TextView>(R.id.tv_updateInfo).setCompoundDrawables(
                                        null,
                                        null,
                                        drawable,
                                        null
                                    )//画在右边
                                    findViewById<TextView>(R.id.tv_updateInfo).compoundDrawablePadding =
                                        DensityUtil.dip2px(_mContext, 4.0f)
                                    downloadUrl = it.data.downloadUrl
                                    if (!TextUtils.isEmpty(downloadUrl)) {
                                        UpdateDialog.Builder(_mContext)
                                            .setVersionName(it.data.versionNum.toString())
                                            .setUpdateLog("发现了最新的版本快来更新吧")
                                            .setForceUpdate("1" == it.data.forceUpdate)
                                            .setDownloadUrl(downloadUrl)
                                            .show()
                                    }


                                } else {
                                    findViewById<TextView>(R.id.tv_updateInfo).text = ""
                                    // Removing all compound drawables takes away a red dot left by
                                    // an earlier check.
                                    findViewById<TextView>(R.id.tv_updateInfo).setCompoundDrawables(
                                        null,
                                        null,
                                        null,
                                        null
                                    )
                                }
                            }
                            else -> {
                            }
                        }
                    }, {
                        // The error message is shown to the user, unlike the silent failure path
                        // in onResume.
                        toast(it?.message)
                    })
                    ).let {
                        mDisposable.add(it)
                    }


            }
            R.id.tv_setting -> {
                // Forwards addressId, which is still empty if no profile has loaded yet.
                startActivity(Intent(_mContext, SettingMineActivity::class.java).putExtra("addressId", addressId))
            }
            R.id.tv_order -> {
                startActivity(MineOrderListActivity::class.java)
            }

            R.id.tv_bindIdCart -> {
                startActivity(BindIdCardActivity::class.java)

            }
        }
    }

    /**
     * Called by UserPresent on a response; the views are filled only when the code is 200 and the
     * payload is the profile type.
     */
    override fun <T : Any?> successAction(httpData: HttpData<T>, action: String) {
        if (httpData.code == 200) {
            // Here UserInfo is the project's profile model, not the JMessage UserInfo held in
            // mMyInfo; the type check smart-casts data inside the let block.
            if (httpData.data is com.tordarix.mvp.iview.UserInfo) {
                httpData.data.let {
                    findViewById<TextView>(R.id.tv_name).text=it.address?.name
                    findViewById<RCImageView>(R.id.riv_header).let { header ->
                        ImageLoaderUtil.loadImg(
                            header,
                            it.userIcon
                        )
                    }
                    // Caches the address id for the settings entry; a missing address leaves it
                    // null.
                    addressId = it.address?.id
                    findViewById<TextView>(R.id.tv_num).text = it.code

                }
            }
            // Replaces the JMessage avatar cached in initView with the server's userIcon.
            SpUtils.putString(
                _mContext,
                "headimg",
                "${(httpData.data as com.tordarix.mvp.iview.UserInfo).userIcon}"
            )

        } else {
            // Any code other than 200 shows the server's message as a toast.
            toast(httpData.message)
        }
    }

    /**
     * Failures from the presenter are ignored, so the previous profile values stay on screen.
     */
    override fun failedAction(errMessage: String?, action: String) {

    }
}
