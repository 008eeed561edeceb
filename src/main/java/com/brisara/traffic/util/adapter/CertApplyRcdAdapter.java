/*
 * Binds CertApply records to item_cert_apply_rcd rows and shows each numeric status as display
 * text looked up in a LoadEnum list. With mType 0 the status comes from applyStatus; otherwise it
 * comes from postOffStatus. mType 1 also reveals and fills the card-number and GPS-number cells.
 */
package com.brisara.traffic.util.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.brisara.basic.adapter.NAdapter;
import com.brisara.traffic.R;
import com.brisara.traffic.jiepledge.view.FormItemCell;
import com.brisara.traffic.main.bean.LoadEnum;
import com.brisara.traffic.util.bean.CertApply;

import java.util.List;

public class CertApplyRcdAdapter extends NAdapter<CertApply> {
    /**
     * Fixed at construction. It picks the status field and whether the extra cells are shown.
     */
    private int mType = 0;
    private List<LoadEnum> loadEnumDatas;

    public CertApplyRcdAdapter(Context cxt, List<LoadEnum> loadEnumDatas, int type, OnItemClickListener onClickListener) {
        super(cxt, onClickListener);
        this.mType = type;
        this.loadEnumDatas = loadEnumDatas;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_cert_apply_rcd;
    }

    @Override
    public void onBindViewHolder(NViewHolder holder, CertApply bean, int pos) {
        FormItemCell dc0 = (FormItemCell) holder.getView(R.id.applyNoComp);
        dc0.value(bean.companyName);
        int postOffStatus = mType == 0 ? bean.applyStatus : bean.postOffStatus;
        String status = getStatus(postOffStatus);
        // The looked-up text is written back into the bean, so code holding the same object can
        // read it after binding.
        bean.applyStatusStr = status;
        FormItemCell dc = (FormItemCell) holder.getView(R.id.applyState);
        dc.value(status);
        if (mType == 1) {
            holder.setVisibility(R.id.cardNo, View.VISIBLE);
            holder.setVisibility(R.id.gpsNo, View.VISIBLE);
            ((FormItemCell) holder.getView(R.id.cardNo)).value(bean.cardNo);
            ((FormItemCell) holder.getView(R.id.gpsNo)).value(bean.gpsNo);
        }
    }

    /**
     * Linear scan comparing each dicValue with the decimal string of the value, so 2 matches "2".
     * The first match wins, and no match gives "".
     */
    private String getStatus(int value) {
        for (int i = 0; i < loadEnumDatas.size(); i++) {
            if(TextUtils.equals(loadEnumDatas.get(i).dicValue, value+"")){
                return loadEnumDatas.get(i).display;
            }
        }
        return "";
    }
}
