// Stand-in for XXPermissions' OnPermission callback (com.hjq.permissions, old API), which the
// registry doesn't serve: the two methods the app implements.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all of the asked permissions are granted; all tells whether every one is. */
    void hasPermission(List<String> granted, boolean all);

    /** Some permissions are denied; quick is true when the system will no longer ask for them. */
    void noPermission(List<String> denied, boolean quick);
}
