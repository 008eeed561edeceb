// Stand-in for XXPermissions (com.hjq.permissions, old API), which the registry doesn't serve:
// with(Activity).constantRequest().permission(...).request(OnPermission) and isHasPermission.
// Granted permissions are read with ContextCompat.checkSelfPermission; missing ones are asked
// for through a headless fragment, which reports the answer to the OnPermission.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private boolean constant;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** Asks again for denied permissions as long as the system still shows the request. */
    public XXPermissions constantRequest() {
        constant = true;
        return this;
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public void request(OnPermission callback) {
        List<String> denied = denied(activity, permissions);
        if (denied.isEmpty()) {
            callback.hasPermission(new ArrayList<>(permissions), true);
        } else if (activity instanceof FragmentActivity) {
            PermissionFragment.ask((FragmentActivity) activity, permissions, constant, callback);
        } else {
            // A plain Activity gets a denial here. XXPermissions asks through a framework fragment
            // for any Activity.
            callback.noPermission(denied, false);
        }
    }

    public static boolean isHasPermission(Context context, String... names) {
        return denied(context, Arrays.asList(names)).isEmpty();
    }

    static List<String> denied(Context context, List<String> names) {
        List<String> denied = new ArrayList<>();
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                denied.add(name);
            }
        }
        return denied;
    }
}
