/*
 * Entry screen that asks for storage and camera permissions and, once all are granted, opens
 * LoginActivity or MainActivity depending on whether a USER object is stored, then finishes.
 */
package com.brisara.traffic.main.ui

import android.content.Intent
import android.os.Bundle
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.traffic.R

class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun onCreatee(savedInstanceState: Bundle?) {
        XXPermissions.with(this).constantRequest()
                .permission(Permission.WRITE_EXTERNAL_STORAGE,Permission.CAMERA)
                .request(object : OnPermission {
            override fun hasPermission(granted: MutableList<String>?, isAll: Boolean) {
                // Partial grants do nothing; navigation happens only when isAll is true.
                if (isAll) {
                    // Any stored USER object leads to MainActivity, whatever its contents.
                    if (SharePrefUtil.getObj("USER") == null) {
                        startActivity(Intent(mContext, LoginActivity::class.java))
                    } else {
                        startActivity(Intent(mContext, MainActivity::class.java))
                    }

                    finish()
                }
            }

            // A denial is ignored, so the splash screen stays open.
            override fun noPermission(denied: MutableList<String>?, quick: Boolean) {

            }
        })
    }

    override fun getNetData() {

    }

}
