// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which the registry doesn't serve:
// new RxPermissions(FragmentActivity).request(String...) emits true when every permission is
// granted. Granted ones are read with ContextCompat.checkSelfPermission; missing ones are asked
// for through a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    RxPermissionsFragment.ask(activity, permissions, granted -> {
                        emitter.onNext(granted);
                        emitter.onComplete();
                    });
                    return;
                }
            }
            // With no permissions this emits true. RxPermissions throws IllegalArgumentException
            // instead.
            emitter.onNext(true);
            emitter.onComplete();
        });
    }
}
