/*
 * On a successful result with data, shows the returned content in a left-aligned confirm dialog
 * whose sure button is relabelled "复制链接". Otherwise the server message is toasted.
 */
package com.brisara.traffic.jiepledge.ui

import android.view.Gravity

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.online.GenerateSignatureBean

class GenerateSignatureObserver(
    private val fragment: JiePledgeKindFragment
) : RxObserver<HttpResult<GenerateSignatureBean>>(fragment) {
    override fun onSuccess(t: HttpResult<GenerateSignatureBean>) {
        if(t.isSuccess && t.data != null){
            ConfirmDialog(fragment.activity,"提示",t.data!!.content)
                .setMsgGravity(Gravity.START)
                .setSureText("复制链接")
                .setPositiveOnClickListener { _, _ ->
                    val user = SharePrefUtil.getObj("USER") as? User
                    // The copied link is the returned url with "&token=" and the stored user's
                    // access token appended; when no User is stored, nothing is copied.
                    if (user != null) {
                        fragment.copyToClipboard(t.data!!.url+"&token=${user.accessToken}")
                    }
                }.show()
        }else{
            ToastUtils.show(t.message)
        }
    }
}
