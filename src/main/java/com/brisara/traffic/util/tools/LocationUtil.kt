/*
 * Reports whether location is turned on by reading the secure system settings, using a rule that
 * depends on the Android version.
 */
package com.brisara.traffic.util.tools

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

object LocationUtil {

    /**
     * 定位是否开启
     */
    fun isLocationEnabled(context: Context): Boolean {
        // From KitKat on, any mode other than LOCATION_MODE_OFF counts as on, and a missing
        // setting counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val locationMode =
                    Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    return false
                } else {
                    return true
                }
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }

        } else {
            // Older releases keep the allowed providers as a text list; any non-empty value counts
            // as on, and null or empty counts as off.
            val locationProviders = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            var isEnable: Boolean = false
            if (!TextUtils.isEmpty(locationProviders)) {
                isEnable = true
            } else {
                isEnable = false
            }
            return isEnable
        }
    }


}
