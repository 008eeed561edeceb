// Stand-in for XXPermissions (com.hjq.permissions), which the registry doesn't serve: the permission
// names the app passes.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String CAMERA = Manifest.permission.CAMERA;
}
