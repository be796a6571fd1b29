// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions 0.10.x, JitPack only): requests
// runtime permissions (through the XXPermissions stand-in) and emits whether all were granted.
package com.tbruyelle.rxpermissions2;

import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import io.reactivex.Observable;

public final class RxPermissions {
    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> XXPermissions.with(mActivity).permission(permissions).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                emitter.onNext(false);
                emitter.onComplete();
            }
        }));
    }
}
