/*
 * Confirmation dialog that fills three form cells with an agent's name, mobile and address, and
 * spans the screen width less CommonUtils.dp2px(40).
 */
package com.brisara.traffic.jiepledge.view;

import android.content.Context;

import com.brisara.basic.utils.CommonUtils;
import com.brisara.basic.view.ConfirmDialog;
import com.brisara.traffic.R;

/**
 * 委托人确认信息
 */
public class CommissionDialog extends ConfirmDialog {
    public CommissionDialog(Context context, String name, String agentName, String mobile, String address) {
        super(context, "");
        FormItemCell cell_name = findViewById(R.id.agent_name);
        FormItemCell cell_mobile = findViewById(R.id.agent_mobile);
        FormItemCell cell_address = findViewById(R.id.agent_addr);
        cell_name.value(agentName);
        cell_mobile.value(mobile);
        // The name argument is used only here, passed with mobile and agentName to the mobile
        // cell.
        cell_mobile.setDisableTagClick(mobile, agentName, name);
        cell_address.value(address);
        setDialogWidth((int) (CommonUtils.getScreenWith() - CommonUtils.dp2px(40.0F)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm_commission;
    }
}
