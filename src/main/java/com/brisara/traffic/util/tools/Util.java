package com.brisara.traffic.util.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class Util {

    /**
     * @return whether the user lets this app post notifications
     */
    public static boolean hasNotifyPerm(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system page where the user can allow this app's notifications.
     */
    public static void goToSetting(Activity activity) {
        Intent intent;
        // The per-app notification page exists from API 26. Older versions get the app details
        // page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            // The details page is addressed by a package: Uri rather than an extra.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        // Started from an activity, so no FLAG_ACTIVITY_NEW_TASK is needed.
        activity.startActivity(intent);
    }

    /**
     * @return the app's version name, "" when it can't be read
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, so "" is returned instead.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
