// Stand-in for XXPermissions (com.hjq.permissions), which the registry doesn't serve: the result
// callback of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean quick);
}
