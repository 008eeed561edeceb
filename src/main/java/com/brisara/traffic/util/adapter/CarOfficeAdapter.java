/*
 * Binds CarOfficePage items to list rows. The type string given at construction decides which of
 * three rule lists every row shows: "beian", "diya", or for any other value the jiediya list. For
 * that list each row gets a horizontal nested RecyclerView of company-type tags from a new
 * TagAdapter. The first entry's details are filled in at bind time, and tapping tag i checks it
 * and refills the detail fields from entry i. Each row's tv_updata view passes the bean and a type
 * index (0, 1 or 2) to the OnClickUpDataListener.
 */
package com.brisara.traffic.util.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.utils.CommonUtils;
import com.brisara.traffic.R;
import com.brisara.traffic.util.bean.CarOfficePage;

import java.util.ArrayList;
import java.util.List;

public class CarOfficeAdapter extends NAdapter<CarOfficePage> {
    /**
     * Compared with "beian" and "diya". Any other value, including null, selects the jiediya
     * branch.
     */
    private String type;
    /**
     * Called from every row's tv_updata click and used without a null check.
     */
    private OnClickUpDataListener onClickUpDataListener;
    public CarOfficeAdapter(Context context,int layout, String type, OnItemClickListener onItemClickListener, OnClickUpDataListener listener) {
        super(context,layout, onItemClickListener);
        this.type = type;
        this.onClickUpDataListener=listener;
    }

    @Override
    public void onBindViewHolder(NViewHolder holder, CarOfficePage bean, int position) {

        holder.setText(R.id.tv_dealerName, bean.dealerName);
        holder.setText(R.id.tv_dealer_address, bean.businessBase.address);
        // Index passed to the listener: beian gives 0, diya gives 1, anything else gives 2. For
        // example, type "diya" sends 1.
        int typePosition = 0;
        if ("beian".equals(type)) {
            setBeiAn(holder, bean);
            typePosition = 0;
        } else if ("diya".equals(type)) {
            setDiYa(holder, bean);
            typePosition = 1;
        } else {
            setJieYa(holder, bean);
            typePosition = 2;
        }

        View tv_updata=holder.getView(R.id.tv_updata);
        // Copied into an effectively final local because the click lambda captures it.
        int finalTypePosition = typePosition;
        tv_updata.setOnClickListener(v->onClickUpDataListener.clickUpData(bean, finalTypePosition));
    }

    /**
     * With a null or empty list, ll_details is hidden and the method returns before rlv_type is
     * touched. That means a recycled row's nested list keeps the adapter set on its earlier bind.
     */
    private void setJieYa(NViewHolder holder, CarOfficePage bean) {
        List<CarOfficePage.JieYa> data = bean.dealerRuleJiediyas;
        RecyclerView rlv_type = (RecyclerView) holder.getView(R.id.rlv_type);
        LinearLayout ll_details = (LinearLayout) holder.getView(R.id.ll_details);
        if (data != null && data.size() != 0) {
            ll_details.setVisibility(View.VISIBLE);
        } else {
            ll_details.setVisibility(View.GONE);
            return;
        }

        // The first entry is shown by default, which matches TagAdapter's initial checked position
        // of 0.
        setJieYaDetails(holder, data.get(0));

        // One tag per entry, in the same order, so tag position i always maps to data.get(i).
        List<CarOfficePage.Company> dataType = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CarOfficePage.JieYa jieYa = data.get(i);
            CarOfficePage.Company companyType = new CarOfficePage.Company(jieYa.companyType, jieYa.companyTypeName);
            dataType.add(companyType);
        }
        // A new tag adapter is created on every bind. Its listener is set just below rather than
        // through the constructor.
        TagAdapter<CarOfficePage.Company> typeAdapter = new TagAdapter<>(mContext, null);
        // Captures this row's holder and list, so a tap rewrites only this row's detail fields and
        // moves the highlight.
        typeAdapter.setOnItemClickListener((parent, view, position) -> {
            typeAdapter.setCheck(position);
            setJieYaDetails(holder, data.get(position));
        });
        LinearLayoutManager typeLayoutManager = new LinearLayoutManager(mContext);
        typeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlv_type.setLayoutManager(typeLayoutManager);
        rlv_type.setAdapter(typeAdapter);
        // Fills the tags after the adapter is attached. The checked position starts at 0 for each
        // new adapter.
        typeAdapter.replaceData(dataType);
    }

    /**
     * Timestamps are millisecond values formatted by CommonUtils.formatMillisecond, and fees get
     * "元" appended. Optional rows are hidden when their value is empty. Their text is still set,
     * so a null fee would read "null元" in a hidden row.
     */
    private void setJieYaDetails(NViewHolder holder, CarOfficePage.JieYa bean) {
        if (bean == null) return;
        holder.setText(R.id.tv_mortgagerHandleName, bean.mortgagerHandleName);
        holder.setText(R.id.tv_redeemMaterial, bean.redeemMaterial);
        holder.setText(R.id.tv_mortgagerPresentName, bean.mortgagerPresentName);
        holder.setText(R.id.tv_redeemTime, CommonUtils.formatMillisecond(bean.redeemTime));
        holder.setText(R.id.tv_mortgagerCommissionName, bean.mortgagerCommissionName);
        holder.setText(R.id.tv_redeeFee, bean.redeemFee + "元");
        holder.getView(R.id.ll_otherRedeemFee).setVisibility(TextUtils.isEmpty(bean.otherRedeemFee) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_otherRedeemFee, bean.otherRedeemFee + "元");
        holder.getView(R.id.ll_redeemRemark).setVisibility(TextUtils.isEmpty(bean.redeemRemark) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_redeemRemark, bean.redeemRemark);
    }

    /**
     * Same flow as setJieYa, over dealerRuleDiyas.
     */
    private void setDiYa(NViewHolder holder, CarOfficePage bean) {
        List<CarOfficePage.DiYa> data = bean.dealerRuleDiyas;
        RecyclerView rlv_type = (RecyclerView) holder.getView(R.id.rlv_type);
        LinearLayout ll_details = (LinearLayout) holder.getView(R.id.ll_details);
        if (data != null && data.size() != 0) {
            ll_details.setVisibility(View.VISIBLE);
        } else {
            ll_details.setVisibility(View.GONE);
            return;
        }

        setDiYaDetails(holder, data.get(0));

        List<CarOfficePage.Company> dataType = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CarOfficePage.DiYa diYa = data.get(i);
            CarOfficePage.Company companyType = new CarOfficePage.Company(diYa.companyType, diYa.companyTypeName);
            dataType.add(companyType);
        }
        TagAdapter<CarOfficePage.Company> typeAdapter = new TagAdapter<>(mContext, null);
        typeAdapter.setOnItemClickListener((parent, view, position) -> {
            typeAdapter.setCheck(position);
            setDiYaDetails(holder, data.get(position));
        });
        LinearLayoutManager typeLayoutManager = new LinearLayoutManager(mContext);
        typeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlv_type.setLayoutManager(typeLayoutManager);
        rlv_type.setAdapter(typeAdapter);
        typeAdapter.replaceData(dataType);
    }

    private void setDiYaDetails(NViewHolder holder, CarOfficePage.DiYa bean) {
        if (bean == null) return;
        holder.setText(R.id.tv_pledgeRecordHandle, bean.pledgeRecordHandleName);
        holder.setText(R.id.tv_pledgeSelf, bean.pledgeSelfName);
        holder.setText(R.id.tv_pledgeArchive, bean.pledgeArchiveName);
        // The archive-time row appears only when pledgeArchive is exactly the string "1".
        holder.getView(R.id.ll_pledgeArchiveTime)
                .setVisibility("1".equals(bean.pledgeArchive) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_pledgeArchiveTime, CommonUtils.formatMillisecond(bean.pledgeArchiveTime));
        holder.setText(R.id.tv_pledgeMaterial, bean.pledgeMaterial);
        holder.setText(R.id.tv_pledgerPresent, bean.pledgerPresentName);
        holder.setText(R.id.tv_pledgeCommission, bean.pledgeCommissionName);
        holder.setText(R.id.tv_pledgeRelocationCommission, bean.pledgeRelocationCommissionName);
        holder.setText(R.id.tv_pledgeTofileTime, CommonUtils.formatMillisecond(bean.pledgeTofileTime));
        holder.setText(R.id.tv_pledgeTransferTime, CommonUtils.formatMillisecond(bean.pledgeTransferTime));
        holder.setText(R.id.tv_pledgeTime, CommonUtils.formatMillisecond(bean.pledgeTime));
        holder.setText(R.id.tv_pledgeFee, bean.pledgeFee + "元");
        // Each optional pledge row (other fee, other policy, remark) is hidden when its value is
        // null or empty.
        holder.getView(R.id.ll_pledgeOtherFee).setVisibility(TextUtils.isEmpty(bean.pledgeOtherFee) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_pledgeOtherFee, bean.pledgeOtherFee + "元");
        holder.getView(R.id.ll_pledgeOtherPolicy).setVisibility(TextUtils.isEmpty(bean.pledgeOtherPolicy) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_pledgeOtherPolicy, bean.pledgeOtherPolicy);
        holder.getView(R.id.ll_pledgeRemark).setVisibility(TextUtils.isEmpty(bean.pledgeRemark) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_pledgeRemark, bean.pledgeRemark);
    }

    /**
     * Same flow as setJieYa, over dealerRuleBeians.
     */
    private void setBeiAn(NViewHolder holder, CarOfficePage bean) {
        List<CarOfficePage.BeiAn> data = bean.dealerRuleBeians;
        RecyclerView rlv_type = (RecyclerView) holder.getView(R.id.rlv_type);
        LinearLayout ll_details = (LinearLayout) holder.getView(R.id.ll_details);
        if (data != null && data.size() != 0) {
            ll_details.setVisibility(View.VISIBLE);
        } else {
            ll_details.setVisibility(View.GONE);
            return;
        }

        setBeiAnDetails(holder, data.get(0));

        List<CarOfficePage.Company> dataType = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CarOfficePage.BeiAn beian = data.get(i);
            CarOfficePage.Company companyType = new CarOfficePage.Company(beian.companyType, beian.companyTypeName);
            dataType.add(companyType);
        }
        TagAdapter<CarOfficePage.Company> typeAdapter = new TagAdapter<>(mContext, null);
        typeAdapter.setOnItemClickListener((parent, view, position) -> {
            typeAdapter.setCheck(position);
            setBeiAnDetails(holder, data.get(position));
        });
        LinearLayoutManager typeLayoutManager = new LinearLayoutManager(mContext);
        typeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlv_type.setLayoutManager(typeLayoutManager);
        rlv_type.setAdapter(typeAdapter);
        typeAdapter.replaceData(dataType);
    }

    private void setBeiAnDetails(NViewHolder holder, CarOfficePage.BeiAn bean) {
        if (bean == null) return;
        // The records row appears only when trusteeFinicalRecords equals "1".
        holder.getView(R.id.ll_recordRecords).setVisibility("1".equals(bean.trusteeFinicalRecords) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_recordRecords, bean.trusteeFinicalRecordsName);
        // The count is shown with a "个" suffix. A null value would read "null个".
        holder.setText(R.id.tv_recordFinancialNumber, bean.recordFinancialNumber + "个");
        holder.setText(R.id.tv_recordMaterial, bean.recordMaterial);
        holder.setText(R.id.tv_recordEstimateTime, CommonUtils.formatMillisecond(bean.recordEstimateTime));
        holder.setText(R.id.tv_recordAssistSign, bean.recordAssistCommissionName);

        // The assist phone row appears only when recordAssistCommission equals "1". The commission
        // name and phone are still set either way.
        holder.getView(R.id.ll_recordAssistSignPhone)
                .setVisibility(("1".equals(bean.recordAssistCommission)) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_recordCommissionName, bean.recordCommissionName);
        holder.setText(R.id.tv_recordCommissionPhone, bean.recordCommissionPhone);
        holder.setText(R.id.tv_recordDate, bean.recordDate);

        holder.setText(R.id.tv_recordFee, bean.recordFee + "元");
        // Merges the two authorizer names. If both are set, "A" and "B" become "A,B". If only one
        // is set, that one is used. If neither is set, the result stays "" and the row is hidden
        // below.
        String recordAuthorizer="";
        if(!TextUtils.isEmpty(bean.recordAuthorizerName1)&&!TextUtils.isEmpty(bean.recordAuthorizerName2)) {
            recordAuthorizer = bean.recordAuthorizerName1 + "," + bean.recordAuthorizerName2;
        }else if(!TextUtils.isEmpty(bean.recordAuthorizerName1)&&TextUtils.isEmpty(bean.recordAuthorizerName2)) {
            recordAuthorizer = bean.recordAuthorizerName1;
        }else if(TextUtils.isEmpty(bean.recordAuthorizerName1)&&!TextUtils.isEmpty(bean.recordAuthorizerName2)) {
            recordAuthorizer = bean.recordAuthorizerName2;
        }
        holder.getView(R.id.ll_recordAuthorizer).setVisibility(TextUtils.isEmpty(recordAuthorizer) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_recordAuthorizer, recordAuthorizer);
        // The same merge for the two phone numbers, so "1" and "2" become "1,2" and an empty
        // result hides the row.
        String recordAuthorizerPhone="";
        if(!TextUtils.isEmpty(bean.recordAuthorizerPhone1)&&!TextUtils.isEmpty(bean.recordAuthorizerPhone2)) {
            recordAuthorizerPhone = bean.recordAuthorizerPhone1 + "," + bean.recordAuthorizerPhone2;
        }else if(!TextUtils.isEmpty(bean.recordAuthorizerPhone1)&&TextUtils.isEmpty(bean.recordAuthorizerPhone2)) {
            recordAuthorizerPhone = bean.recordAuthorizerPhone1;
        }else if(TextUtils.isEmpty(bean.recordAuthorizerPhone1)&&!TextUtils.isEmpty(bean.recordAuthorizerPhone2)) {
            recordAuthorizerPhone = bean.recordAuthorizerPhone2;
        }
        holder.getView(R.id.ll_recordAuthorizerPhone).setVisibility(TextUtils.isEmpty(recordAuthorizerPhone) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_recordAuthorizerPhone, recordAuthorizerPhone);
        holder.getView(R.id.ll_recordRemark).setVisibility(TextUtils.isEmpty(bean.recordRemark) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_recordRemark, bean.recordRemark);
    }


    /**
     * The position argument is the type index from onBindViewHolder, not a row position.
     */
    public interface OnClickUpDataListener{
        void clickUpData(CarOfficePage bean, int position);
    }
}
