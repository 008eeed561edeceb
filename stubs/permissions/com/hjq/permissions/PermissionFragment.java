// Part of the XXPermissions stand-in (com.hjq.permissions): a headless fragment that asks for the
// permissions and hands the answer to the OnPermission.
package com.hjq.permissions;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 0x5150;
    private List<String> permissions;
    private boolean constant;
    private OnPermission callback;
    private boolean asked;

    static void ask(FragmentActivity activity, List<String> permissions, boolean constant, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.constant = constant;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onStart() {
        super.onStart();
        if (callback != null && !asked) {
            asked = true;
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean quick = false;
        for (int i = 0; i < names.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(names[i]);
            } else {
                denied.add(names[i]);
                quick |= !shouldShowRequestPermissionRationale(names[i]);
            }
        }
        if (!denied.isEmpty() && constant && !quick) {
            requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
            return;
        }
        OnPermission answer = callback;
        callback = null;
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (!granted.isEmpty()) {
            answer.hasPermission(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            answer.noPermission(denied, quick);
        }
    }
}
