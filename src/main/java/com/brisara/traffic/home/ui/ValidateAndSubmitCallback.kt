/*
 * Validates the form and calls doSave(1) only when every check passes. After checkFormat,
 * agent-handled orders must pass checkFormatAgent and have the three SYR_DLR photos. Then both
 * image fragments must report nothing missing. Each failed check returns early.
 */
package com.brisara.traffic.home.ui

import android.text.TextUtils
import com.hjq.toast.ToastUtils
import com.brisara.traffic.R
import com.brisara.traffic.util.view.FormCheckCell2

class ValidateAndSubmitCallback(private val activity: InputOnlineActivity) : () -> Unit {
    override fun invoke() {
        if (activity.checkFormat()) {
            // Either order type having isMortgageSy "1" is enough to apply the agent checks.
            if (activity.mPledge?.loanInfo?.isMortgageSy == "1" || activity.mJiePledge?.loanInfo?.isMortgageSy == "1") {
                // When the owner is represented by an agent, the agent's data and photos are required
                if (activity.findViewById<FormCheckCell2>(R.id.cell_isOwnerHandle).valueItem().code == "0") {
                    // No toast is shown here, so any message must come from checkFormatAgent
                    // itself.
                    if (!activity.checkFormatAgent())
                        return
                    if (!activity.hasImage("SYR_DLR_ID_FRONT")) {
                        ToastUtils.show("请先上传所有人代理人身份证人像面")
                        return
                    }
                    if (!activity.hasImage("SYR_DLR_ID_BACK")) {
                        ToastUtils.show("请先上传所有人代理人身份证国徽面")
                        return
                    }
                    if (!activity.hasImage("SYR_DLR_XCZ")) {
                        ToastUtils.show("请先上传所有人代理人现场照")
                        return
                    }
                }
            }

            // isComplete3 returns the name of a missing item, or empty when none is missing, and
            // that name fills the toast.
            val idCard = activity.idCardImageFragment.isComplete3()
            if (!TextUtils.isEmpty(idCard)) {
                ToastUtils.show("请上传$idCard")
                return
            }
            // ID card photos are checked first, so with both incomplete only the ID card item is
            // reported.
            val not = activity.upImageFragment.isComplete3()
            if (TextUtils.isEmpty(not)) {
                // Submits with mode 1, unlike the mode 0 save that passes NoOpCallback.
                activity.doSave(1)
            } else {
                ToastUtils.show("请上传${not}")
            }
        }
    }
}
