// Stand-in for XXPermissions' Permission constants (com.hjq.permissions), which the registry
// doesn't serve: the constants the app names.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String CAMERA = Manifest.permission.CAMERA;

    private Permission() {
    }
}
