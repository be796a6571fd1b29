package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

/**
 * App-owned (it lives in ARouter's package to reach the package-private Warehouse, as the arouter-register
 * Gradle plugin's injected code does). Called before ARouter.init(): the shipped route indexes are then
 * present whether or not ARouter's own dex scan finds them.
 */
public final class ShippedRoutes {
    private ShippedRoutes() {}

    public static void register(Object... generated) {
        for (Object g : generated) {
            if (g instanceof IRouteRoot) {
                ((IRouteRoot) g).loadInto(Warehouse.groupsIndex);
            } else if (g instanceof IProviderGroup) {
                ((IProviderGroup) g).loadInto(Warehouse.providersIndex);
            } else if (g instanceof IInterceptorGroup) {
                ((IInterceptorGroup) g).loadInto(Warehouse.interceptorsIndex);
            } else {
                throw new IllegalArgumentException("not an ARouter index: " + g);
            }
        }
    }
}
