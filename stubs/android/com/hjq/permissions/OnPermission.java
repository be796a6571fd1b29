// Stand-in for XXPermissions (com.hjq:xxpermissions 8.x, JCenter/JitPack only): the result listener.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all permissions are granted; isAll tells whether every requested one is. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Some permissions are denied; quick is true when the system will not ask again. */
    void noPermission(List<String> denied, boolean quick);
}
