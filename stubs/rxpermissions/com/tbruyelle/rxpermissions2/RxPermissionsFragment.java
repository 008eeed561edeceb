// Part of the RxPermissions stand-in (com.tbruyelle.rxpermissions2): a headless fragment that asks
// for the permissions and reports whether all were granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class RxPermissionsFragment extends Fragment {
    private static final int REQUEST_CODE = 0x5151;

    interface Answer {
        void accept(boolean allGranted);
    }

    private String[] permissions;
    private Answer answer;
    private boolean asked;

    /**
     * A new untagged fragment is added per request and removes itself; the library keeps one
     * tagged, retained fragment, so here a request pending across recreation never answers.
     */
    static void ask(FragmentActivity activity, String[] permissions, Answer answer) {
        RxPermissionsFragment fragment = new RxPermissionsFragment();
        fragment.permissions = permissions;
        fragment.answer = answer;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onStart() {
        super.onStart();
        if (answer != null && !asked) {
            asked = true;
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
        if (requestCode != REQUEST_CODE || answer == null) {
            return;
        }
        boolean all = names.length > 0;
        for (int result : results) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        Answer done = answer;
        answer = null;
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        done.accept(all);
    }
}
