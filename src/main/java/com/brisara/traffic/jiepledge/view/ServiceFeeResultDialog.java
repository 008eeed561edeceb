/*
 * A ConfirmDialog built with a fixed service-fee approval text that swaps in
 * dialog_service_fee_result through getLayoutId.
 */
package com.brisara.traffic.jiepledge.view;

import android.content.Context;

import com.brisara.basic.view.ConfirmDialog;
import com.brisara.traffic.R;

public class ServiceFeeResultDialog extends ConfirmDialog {

    public ServiceFeeResultDialog(Context context) {
        super(context, "服务费审批结果");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_service_fee_result;
    }
}
