/*
 * Registration screen that collects phone, SMS code, password, name and a picked address, then
 * submits them and logs the new account straight in. The "type" extra chosen by the caller decides
 * the layout, the title and the role sent to the server. A submit runs three steps in order: the
 * registry request, a login request chained on its success, and then an IM client login whose
 * callback stores the session values and opens MainActivity. The address dialog fills the address
 * fields and regionId, which the submit reads. Each network subscription is added to mDisposable.
 */
package com.tordarix.guanggai.ui.activityStudy;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.hjq.base.ApiServices;
import com.hjq.base.MyActivity;
import com.hjq.base.SpUtils;
import com.hjq.base.pay.RxBus;
import com.hjq.base.utils.GlideEngine;
import com.hjq.base.utils.SharePreferenceManager;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.hjq.widget.view.CountdownView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.chat.activity.MainActivity;
import com.tordarix.guanggai.chat.database.UserEntry;
import com.tordarix.guanggai.chat.utils.ToastUtil;
import com.tordarix.guanggai.chat.utils.citychoose.view.SelectAddressDialog;
import com.tordarix.guanggai.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import com.tordarix.guanggai.http.request.AboutLoginApi;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.City;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.County;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Province;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Street;
import com.tordarix.guanggai.ui.activity.selectaddress.widget.AddressSelector;
import com.tordarix.guanggai.ui.activity.selectaddress.widget.BottomDialog;
import com.tordarix.guanggai.ui.activity.selectaddress.widget.OnAddressSelectedListener;
import com.tordarix.guanggai.utils.LocationUtil;
import com.tordarix.mvp.iview.Village;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * 注册
 */
public class RegistrationMaterialActivity extends MyActivity implements SelectAddressInterface {
    /**
     * Sent with the registration as "lon" and "location"; at their 0 defaults, location goes out
     * as "0.0 0.0".
     */
    public double mlat = 0;
    public double mlng = 0;
    /**
     * These three are looked up in initView with findViewById rather than bound, so they are null
     * until initView has run.
     */
    public EditText et_code;
    public CountdownView countView;
    public LinearLayout content;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_pass)
    EditText etPass;
    @BindView(com.hjq.base.R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.tv_select_site)
    TextView tvSelceSite;
    @BindView(R.id.et_pass2)
    EditText etPass2;
    /**
     * Copy of the "type" extra: "0" keeps the photo row and gives the landlord role, and any other
     * value, including a missing extra, takes the other branch.
     */
    public String typeValue;
    public SelectAddressDialog dialog;
    /**
     * All four are requested together in initView, and location setup waits until every one is
     * granted.
     */
    public String[] arrayValue = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    @BindView(R.id.iv_fan)
    ImageView ivFan;
    @BindView(R.id.iv_zheng)
    ImageView ivZheng;
    @BindView(R.id.et_xing)
    EditText etXing;
    @BindView(R.id.et_ming)
    EditText etMing;
    @BindView(R.id.et_site_xx)
    EditText etSiteXx;
    /**
     * Set only from the agreement page's result; submit is refused while it is false.
     */
    public boolean agree = false;
    /**
     * The four address parts are written by the address dialog and stay null until the user picks
     * an address, which submit checks first through the label text.
     */
    public String mprovince;
    public String mcity;
    public String mtown;
    public String marea;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_registers;
    }

    @Override
    protected void initView() {
        LinearLayout ll_photo = findViewById(R.id.ll_photo);
        TextView tv_type = findViewById(R.id.tv_type);
        content = findViewById(R.id.content);
        et_code = findViewById(com.hjq.base.R.id.et_code);
        // Opens the agreement page with the current agree value as "type" so it can show its
        // checked state; agree changes only when a result Intent comes back, so leaving the page
        // without one keeps the old value.
        findViewById(R.id.tv_h5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intenth5 = new Intent(_mContext, H5Activity.class);
                intenth5.putExtra("typeValue", "服务协议");
                intenth5.putExtra("showChecked", true);
                intenth5.putExtra("type", agree);
                startActivityForResult(intenth5, new OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (data != null) {
                            agree = data.getBooleanExtra("agree", false);
                        }
                    }
                });
            }
        });
        countView = findViewById(R.id.time);
        countView.setOnClickListener(this);
        // "0".equals(typeValue) is false for null, so a missing extra hides the photo row and
        // changes the label, just like "1".
        typeValue = getIntent().getStringExtra("type");
        if (!"0".equals(typeValue)) {
            ll_photo.setVisibility(View.GONE);
            tvOk.setBackgroundResource(R.drawable.login_button2_bg);
            tv_type.setText("府邸地址");
        }
        // The title and back icon are set only when isAll is true; if any permission is missing
        // the screen keeps its default title and LocationUtil is not initialised.
        XXPermissions.with(this)
                .permission(arrayValue)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            LocationUtil.init(RegistrationMaterialActivity.this);
                            setTitle("0".equals(getIntent().getStringExtra("type")) ? "庄主" : "员外");
                            setLeftIcon(R.drawable.ic_back_black);
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        toast("在设置-应用-逛垓-权限中开启相应权限,以正常使用逛垓功能");
                    }
                });
        // Routes these four views to onClick below; the countdown view was already wired at the
        // line that sets its listener.
        setOnClickListener(com.hjq.base.R.id.tv_ok, R.id.tv_select_site, R.id.iv_fan, R.id.iv_zheng);
    }


    protected void initData() {

    }

    /**
     * Closes the screen after the base class handles the left-bar click.
     */
    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        finish();
    }

    /**
     * Callback from SelectAddressInterface; writes the chosen area straight into the address
     * label.
     */
    @Override
    public void setAreaString(String areaString) {
        tvSelceSite.setText(areaString);
    }

    /**
     * Starts empty and is replaced only by a village code from the address dialog, so a
     * registration without a village sends "".
     */
    String regionId = "";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The countdown starts before the request so the button locks at once; on a failed
            // request it is stopped so the user can ask again. The phone field is not checked
            // here.
            case R.id.time:
                // 获取验证码
                countView.start();
                ArrayMap<String, String> changeMap = new ArrayMap<>();
                changeMap.put("phone", etPhone.getText().toString());
                Disposable disposable = ApiServices.getInstance()
                        .create(AboutLoginApi.class)
                        .msgCode(changeMap)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            toast(data.getData().toString());
                        }, throwable -> {
                            toast(throwable.toString());
                            countView.stop();
                        });
                mDisposable.add(disposable);
                break;
            case com.hjq.base.R.id.tv_ok:
                // Checks run in order and only the first failure is shown; for example with a code
                // filled in and agree true, a 7-digit phone stops at the phone message before the
                // password is looked at.
                if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    toast("验证码不能为空");
                } else if (!agree) {
                    toast("请查看并同意用户协议");
                } else if (etPhone.getText().toString().length() != 11) {
                    toast("手机号不正确请重新输入");
                } else if (etPass.getText().toString().length() < 6) {
                    toast("密码不能少于六位");
                } else if (tvSelceSite.getText().toString().equals("请选择地址")) {
                    toast("请选择地址");
                } else if (etSiteXx.getText().toString().length() == 0) {
                    toast("详情地址不能为空");
                } else {
                    // Every result path below, success or failure, calls hideDialog, so the
                    // progress dialog never outlives the request.
                    showDialog();
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("phone", etPhone.getText().toString());
                    map.put("type", getIntent().getStringExtra("type"));
                    // Role follows the same "0" rule as the layout: "0" gives ROLE_LANDLORD, any
                    // other type gives ROLE_COUNCILLOR; the login callback reverses this to store
                    // "type".
                    map.put("role", "0".equals(getIntent().getStringExtra("type")) ? "ROLE_LANDLORD" : "ROLE_COUNCILLOR");
                    map.put("name", etMing.getText().toString());
                    map.put("deviceType", "1");
                    map.put("surname", etXing.getText().toString());
                    // Surname and given name are joined with no separator.
                    map.put("nickName", etXing.getText().toString() + etMing.getText().toString());
                    map.put("password", etPass.getText().toString());
                    map.put("rePassword", etPass2.getText().toString());
                    // The same Android ID goes into the login map, so both requests identify the
                    // same device.
                    map.put("clientId", DeviceUtils.getAndroidID());
                    map.put("msgCode", et_code.getText().toString());
                    map.put("regionId", regionId);
                    map.put("lon", mlng + "");
                    // Space-separated with longitude first, then latitude.
                    map.put("location", mlng + " " + mlat);
                    map.put("agreement", "true");
                    map.put("userNumFront", "");
                    map.put("province", mprovince);
                    map.put("city", mcity);
                    map.put("region", marea);
                    map.put("town", mtown);
                    map.put("address", etSiteXx.getText().toString());
                    // flatMap turns a code 200 registry reply into the login request with the same
                    // phone, password and clientId; any other code becomes an error carrying the
                    // server message, which ends up in the throwable handler below.
                    Disposable registerDisposable = ApiServices.getInstance()
                            .create(AboutLoginApi.class)
                            .registry(map)
                            .flatMap(data -> {
                                if (data.getCode() == 200) {
                                    Log.i("Registration", "注册成功");
                                    ArrayMap<String, String> loginMap = new ArrayMap<>();
                                    loginMap.put("phone", etPhone.getText().toString());
                                    loginMap.put("password", etPass.getText().toString());
                                    loginMap.put("clientId", DeviceUtils.getAndroidID());
                                    return ApiServices.getInstance()
                                            .create(AboutLoginApi.class)
                                            .login(loginMap);
                                } else {
                                    return Observable.error(new Exception(data.getMessage()));
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(data -> {
                                if (data.getCode() == 200) {
                                    Log.i("Registration", "登录成功");
                                    RxBus.Companion.getDefault().post(new Intent().putExtra("actionType", "注册用户"));
                                    // The IM login is asynchronous and does all local storage in
                                    // its callback, so if it fails nothing is saved and the screen
                                    // stays open even though the server account now exists.
                                    JMessageClient.login(data.getData().getUserId(), "123456", new BasicCallback() {
                                        @Override
                                        public void gotResult(int responseCode, final String responseMessage) {
                                            if (responseCode == 0) {
                                                SpUtils.putString(RegistrationMaterialActivity.this, "phone", etPhone.getText().toString());
                                                SpUtils.putString(RegistrationMaterialActivity.this, "userId", data.getData().getUserId() + "");
                                                SpUtils.putString(RegistrationMaterialActivity.this, "nickName", data.getData().getNickName() + "");
                                                SpUtils.putString(RegistrationMaterialActivity.this, "code", data.getData().getCode() + "");
                                                // Stores region and street address joined into one
                                                // string.
                                                SpUtils.putString(RegistrationMaterialActivity.this, "address", data.getData().getAddress().getRegion() + data.getData().getAddress().getAddress());
                                                // The first role decides the stored type: roles of
                                                // ["ROLE_LANDLORD"] give "0" and ["ROLE_COUNCILLOR"]
                                                // give "1"; with an empty list no type is written.
                                                if (data.getData() != null && !data.getData().getRoles().isEmpty() && data.getData().getRoles().size() > 0) {
                                                    SpUtils.putString(_mContext, "type", "ROLE_LANDLORD".equals(data.getData().getRoles().get(0)) ? "0" : "1");
                                                }
                                                SharePreferenceManager.setCachedPsw(etPass.getText().toString());
                                                // Read only after the IM login has reported success
                                                // in this callback.
                                                UserInfo userInfo = JMessageClient.getMyInfo();
                                                // 用户没有头像文件时清空本地缓存的头像路径
                                                if (userInfo.getAvatarFile() == null) {
                                                    SharePreferenceManager.setCachedAvatarPath(null);
                                                }
                                                JPushInterface.setAlias(_mContext, 0, data.getData().getUserId());//登录成功设置一个别名
                                                final String userName = userInfo.getUserName();
                                                final String appKey = userInfo.getAppKey();

                                                // A local UserEntry is saved only when none exists
                                                // for this userName and appKey, so logging in again
                                                // adds no duplicate.
                                                UserEntry user = UserEntry.getUser(userName, appKey);
                                                if (user == null) {
                                                    new UserEntry(userName, appKey).save();
                                                }

                                                // Finishing here returns control to whatever started
                                                // this screen for a result.
                                                Intent intent = new Intent(_mContext, MainActivity.class);
                                                intent.putExtra("actionType", "注册成功");
                                                startActivity(intent);
                                                finish();
                                                toast("登陆成功");
                                            } else {
                                                toast("登陆失败" + responseMessage);
                                            }
                                            hideDialog();
                                        }
                                    });
                                } else {
                                    hideDialog();
                                    ToastUtil.shortToast(this, data.getMessage());
                                }
                            }, throwable -> {
                                hideDialog();
                                // For HTTP errors the message comes from the JSON error body's
                                // "message" field; a body that is not JSON falls back to the
                                // exception message, and a JSON body without that key gives an
                                // empty string.
                                if (throwable instanceof HttpException) {
                                    String errString = ((HttpException) throwable).response().errorBody().string();
                                    String message;
                                    try {
                                        message = new JSONObject(errString).optString("message");
                                    } catch (Exception e) {
                                        message = throwable.getMessage();
                                    }
                                    ToastUtils.showShort(message);
                                } else {
                                    toast(throwable.getMessage());
                                }
                            });
                    mDisposable.add(registerDisposable);
                }
                break;
            case R.id.tv_select_site:
                // A new dialog is built on each tap, and the listeners close over this local
                // instance.
                BottomDialog dialog = new BottomDialog(this);
                dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelected(Province province, City city, County county, Street street, Village village) {
                        // Names are joined with no separators, and missing levels add nothing; for
                        // example province and city only give just those two names run together.
                        String address = (province == null ? "" : province.name) +
                                (city == null ? "" : city.name) +
                                (county == null ? "" : county.name) +
                                (street == null ? "" : street.name) +
                                (village == null ? "" : village.name);
                        mprovince = (province == null ? "" : province.name);
                        mcity = (city == null ? "" : city.name);
                        marea = (county == null ? "" : county.name);
                        mtown = (street == null ? "" : street.name);
                        // regionId changes only when a village is chosen, so a later pick that
                        // stops above village level keeps the earlier code.
                        if (village != null) {
                            regionId = village.code;
                        }

                        tvSelceSite.setText(address);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setDialogDismisListener(new AddressSelector.OnDialogCloseListener() {
                    @Override
                    public void dialogclose() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setTextSize(14);
                dialog.setIndicatorBackgroundColor(android.R.color.holo_orange_light);
                dialog.setTextSelectedColor(android.R.color.holo_orange_light);
                dialog.setTextUnSelectedColor(android.R.color.holo_blue_light);
                // Positions are ignored; the listener is set with an empty body.
                dialog.setSelectorAreaPositionListener(new AddressSelector.onSelectorAreaPositionListener() {
                    @Override
                    public void selectorAreaPosition(int leftposition, int centerposition, int rightposition, int leftposition2, int rightposition2) {
                    }
                });
                dialog.show();
                break;
            case R.id.iv_fan:
                break;
            case R.id.iv_zheng:
                // Opens the gallery in single-select mode with Glide loading thumbnails; only the
                // first picked path is loaded into ivZheng, and an empty result leaves the preview
                // unchanged.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .isUseCustomCamera(false)
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // 结果回调
                                if (!result.isEmpty()) {
                                    Glide.with(RegistrationMaterialActivity.this).load(result.get(0).getPath()).into(ivZheng);
                                }
                            }

                            @Override
                            public void onCancel() {
                                // 取消
                            }
                        });
                break;
        }
    }

    @Override
    public void setTime(String time) {

    }

    @Override
    public void setGender(String sex) {

    }


    /**
     * countView is assigned only in initView, hence the null check before stopping the countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countView != null)
            countView.stop();
    }
}
