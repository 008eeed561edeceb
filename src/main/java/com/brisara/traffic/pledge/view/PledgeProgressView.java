/*
 * Builds one row of a pledge progress timeline. The constructor inflates a fixed layout, binds its
 * views and fills in the task's name and finish time. It then picks a branch by the task's
 * taskName string and fills the remaining views from task.variable. Branches share the remark
 * title and text pair, the two spare lines tv_back_str2 and tv_back_str3, and tv_right, which is a
 * plain grey label in the CW-DY-SEND branch and a link that opens PicWatchActivity in the
 * CW-DY-DEAL and CW-DY-UPLOAD branches. Courier numbers copy to the clipboard on tap, and
 * showMaterialInfo adds the signed-for material list where a branch calls it.
 */
package com.brisara.traffic.pledge.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.brisara.traffic.R;
import com.brisara.traffic.main.ui.PicWatchActivity;
import com.brisara.traffic.pledge.bean.PledgeProgress;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is built for one task in its constructor and has no method to rebind it, so
 * showing another task needs a new view.
 */
public class PledgeProgressView extends FrameLayout {

    private TextView tv_taskNameValue;
    private TextView tv_finishTime;
    private TextView tv_right;
    /**
     * tv_remark_title and tv_remark form the shared remark slot: most branches set a label plus
     * text, some relabel it for mailed materials or a refund reason, and some hide both.
     */
    private TextView tv_remark_title;
    private LinearLayout ll_remark;
    private TextView tv_book;
    private TextView tv_remark;
    private TextView tv_logisticName;
    private TextView tv_logisticNo;
    private LinearLayout ll_orderLogisticOther;
    private LinearLayout ll_CW_DY_FILL;
    private TextView tv_orderLogisticOther;
    private LinearLayout ll_customer;
    private TextView tv_customerName;
    private TextView tv_customerPhone;
    private TextView tv_customerAddress;
    private TextView tv_isData;
    private TextView tv_isBookCustomer;
    private TextView tv_bookDate;
    /**
     * Bound apart from the other views but still before the branch chain, so it is set before any
     * branch calls showMaterialInfo, which writes into it.
     */
    private TextView tv_materialInfoList;


    /**
     * Steps run in a fixed order: inflate, bind, fill the common fields, then run one branch of
     * the taskName chain. Most branches read task.variable without a check, so task and its
     * variable are expected to be non-null; only the CW-DY-QRCL branch and showMaterialInfo test
     * variable for null.
     */
    public PledgeProgressView(Context context, final PledgeProgress.Task task) {
        super(context);

        // Passing this as root attaches the inflated views as children, which is what lets the
        // findViewById calls below resolve them.
        LayoutInflater.from(context).inflate(R.layout.layout_pledge_progress, this);

        this.tv_taskNameValue = findViewById(R.id.tv_taskNameValue);
        this.tv_finishTime = findViewById(R.id.tv_finishTime);
        this.tv_right = findViewById(R.id.tv_right);
        this.tv_remark_title = findViewById(R.id.tv_remark_title);
        this.ll_remark = findViewById(R.id.ll_remark);
        this.tv_book = findViewById(R.id.tv_book);
        this.tv_remark = findViewById(R.id.tv_remark);
        this.tv_logisticName = findViewById(R.id.tv_logisticName);
        this.tv_logisticNo = findViewById(R.id.tv_logisticNo);
        this.ll_orderLogisticOther = findViewById(R.id.ll_orderLogisticOther);
        this.ll_CW_DY_FILL = findViewById(R.id.ll_CW_DY_FILL);
        this.tv_orderLogisticOther = findViewById(R.id.tv_orderLogisticOther);
        this.ll_customer = findViewById(R.id.ll_customer);
        this.tv_customerName = findViewById(R.id.tv_customerName);
        this.tv_customerPhone = findViewById(R.id.tv_customerPhone);
        this.tv_customerAddress = findViewById(R.id.tv_customerAddress);
        this.tv_isData = findViewById(R.id.tv_isData);
        this.tv_isBookCustomer = findViewById(R.id.tv_isBookCustomer);
        this.tv_bookDate = findViewById(R.id.tv_bookDate);

        this.tv_taskNameValue.setText(task.taskNameValue);
        this.tv_finishTime.setText(task.finishTime);
        // The lambda reads task.variable.logisticNo when tapped, not now. The SENDBACK fallback
        // path sets a listener on this view again with the same value.
        this.tv_logisticNo.setOnClickListener(v -> copyToClipboard(context, task.variable.logisticNo));

        // These spare lines are written only by the SEND, SENDBACK, CANCEL and QRCL branches;
        // other task types leave them as inflated.
        TextView tvBackStr2 = findViewById(R.id.tv_back_str2);
        TextView tvBackStr3 = findViewById(R.id.tv_back_str3);

        tv_materialInfoList = findViewById(R.id.tv_materialInfoList);

        // Branches are tried in order and the first match wins. Calling equals on the literal
        // means a null taskName matches none and reaches the final else.
        if ("CW-DY-SEND".equals(task.taskName)) {
            // TextUtils.equals tolerates a null comeFrom. Codes "2" and "5" show the saler with
            // phone and a handover summary; any other value shows curent and the remark.
            if (TextUtils.equals("2", task.variable.comeFrom) || TextUtils.equals(task.variable.comeFrom, "5")) {
                tv_right.setText("派单人：" + task.variable.saler);
                tv_right.setTextColor(Color.parseColor("#666666"));

                TextView tv_phone = findViewById(R.id.tv_phone);
                tv_phone.setText(" " + task.variable.salerMobile);

                // Any exception in this block, for example from a null logistic object, is caught
                // and printed, so lines set before it stay visible and the later ones are skipped.
                try {
                    TextView tvBackStr1 = findViewById(R.id.tv_back_str1);
                    StringBuilder stringBuilder = new StringBuilder();
                    String yjfs = "移交方式：" + task.variable.toTypeName;
                    stringBuilder.append(yjfs);
                    if (!TextUtils.isEmpty(task.variable.storeName)) {
                        stringBuilder.append("\n所属门店：" + task.variable.storeName);
                    }
                    tvBackStr1.setText(stringBuilder.toString());
                    tvBackStr1.setVisibility(View.VISIBLE);

                    // Only handover type "1" adds the courier company and number, each in red and
                    // only when non-empty, plus the mailed file list placed in the remark slot.
                    // For other types this branch sets no remark title or text.
                    if (TextUtils.equals(task.variable.toType, "1")) {
                        StringBuilder sb1 = new StringBuilder();
                        String logisticCompanyText = task.variable.logistic.getLogisticName();
                        if (!TextUtils.isEmpty(logisticCompanyText)) {
                            sb1.append("快递公司：" + logisticCompanyText);
                            tvBackStr2.setText(sb1.toString());
                            tvBackStr2.setTextColor(Color.parseColor("#DD0303"));
                            tvBackStr2.setVisibility(View.VISIBLE);
                        }
                        String logisticCodeText = task.variable.logistic.getLogisticNo();
                        if (!TextUtils.isEmpty(logisticCodeText)) {
                            tvBackStr3.setText("快递单号：" + logisticCodeText);
                            tvBackStr3.setTextColor(Color.parseColor("#DD0303"));
                            tvBackStr3.setVisibility(View.VISIBLE);
                            // Copies the number captured when the line was built, not a value read
                            // at tap time.
                            tvBackStr3.setOnClickListener(v -> copyToClipboard(context, logisticCodeText));
                        }
                        String lettersText = task.variable.fileList;
                        if (!TextUtils.isEmpty(lettersText)) {
                            tv_remark_title.setText("邮寄材料：");
                            tv_remark.setText(lettersText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tv_right.setText("派单人：" + task.variable.curent);
                tv_right.setTextColor(Color.parseColor("#666666"));
                tv_remark_title.setText("备注：");
                tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");
            }
        } else if ("CW-DY-MISSM".equals(task.taskName)) {
            tv_remark_title.setText("备注：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");
        } else if ("FLOW_ACTION_RETURN".equals(task.taskName)) {
            tv_remark_title.setText("备注：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");
        } else if ("CW-DY-FILL".equals(task.taskName)) {
            ll_CW_DY_FILL.setVisibility(VISIBLE);

            tv_isData.setVisibility(View.VISIBLE);
            tv_isData.setText(task.variable.isData);

            // The book-customer line is hidden when empty instead of being shown blank; the data
            // and booking date lines are always made visible in this branch.
            if (TextUtils.isEmpty(task.variable.isBookCustomer)) {
                tv_isBookCustomer.setVisibility(GONE);
            } else {
                tv_isBookCustomer.setVisibility(View.VISIBLE);
                tv_isBookCustomer.setText(task.variable.isBookCustomer);
            }
            tv_bookDate.setVisibility(View.VISIBLE);
            tv_bookDate.setText("预约时间：" + task.variable.bookDate);

            tv_remark_title.setText("备注：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");
        } else if ("CW-DY-DEAL".equals(task.taskName)) {
            // A dealResult of "1" shows the registration certificate link and the completion date;
            // any other value, null included, shows the acceptance voucher link. Both open
            // PicWatchActivity with the same annexItem and differ only in title.
            if ("1".equals(task.variable.dealResult)) {
                tv_right.setText("查看车辆登记证");
                tv_book.setVisibility(VISIBLE);
                // completeTime goes through Joda's DateTime and is printed with a year-month-day
                // pattern, so any time of day is dropped.
                tv_book.setText("抵押完成日期:" + new DateTime(task.variable.completeTime).toString("yyyy-MM-dd"));
                tv_right.setOnClickListener(v -> PicWatchActivity.Companion.startActivity(getContext(), "车辆登记证", task.variable.annexItem));
            } else {
                tv_right.setText("查看受理凭证");
                tv_right.setOnClickListener(v -> PicWatchActivity.Companion.startActivity(getContext(), "受理凭证", task.variable.annexItem));
            }
            // Set after either branch, so both link labels get the same colour.
            tv_right.setTextColor(Color.parseColor("#2F69AA"));

            showMaterialInfo(task);

            tv_remark_title.setText("备注：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");
        } else if ("CW-DY-APPROVAL".equals(task.taskName)) {
            tv_remark_title.setText("备注：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");
        } else if ("CW-DY-UPLOAD".equals(task.taskName)) {
            tv_book.setVisibility(VISIBLE);
            tv_book.setText("抵押完成日期:" + new DateTime(task.variable.completeTime).toString("yyyy-MM-dd"));

            tv_right.setText("查看车辆登记证");

            tv_right.setTextColor(Color.parseColor("#2F69AA"));
            tv_right.setOnClickListener(v -> PicWatchActivity.Companion.startActivity(getContext(), "车辆登记证", task.variable.annexItem));

            showMaterialInfo(task);

            tv_remark_title.setText("备注：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");

        } else if ("CW-DY-SENDBACK".equals(task.taskName) || "已邮寄".equals(task.taskName)) {
            // The task name "已邮寄" always takes this path whatever comeFrom is, while
            // CW-DY-SENDBACK needs comeFrom "2" or "5".
            if (TextUtils.equals(task.variable.comeFrom, "2") || TextUtils.equals(task.variable.comeFrom, "5") || "已邮寄".equals(task.taskName)) {
                StringBuilder sb1 = new StringBuilder();
                String fhfs = "归还方式：" + task.variable.returnTypeName;
                sb1.append(fhfs);

                String logisticNameText = task.variable.logisticName;
                if (!TextUtils.isEmpty(logisticNameText)) {
                    sb1.append("\n快递公司：" + logisticNameText);
                }
                // The return-method line is always shown here; the courier company is appended
                // only when a name exists.
                tvBackStr2.setText(sb1.toString());
                tvBackStr2.setVisibility(View.VISIBLE);
                String logisticNoText = task.variable.logisticNo;

                if (!TextUtils.isEmpty(logisticNoText)) {
                    tvBackStr3.setVisibility(View.VISIBLE);
                    tvBackStr3.setText("快递单号：" + logisticNoText);
                    tvBackStr3.setOnClickListener(v -> copyToClipboard(context, logisticNoText));
                } else {
                    // Hidden explicitly when there is no number, whereas the SEND and CANCEL
                    // branches just leave the line untouched.
                    tvBackStr3.setVisibility(View.GONE);
                }
            } else {
                // Other sources use the order's own number view instead, which shows the label
                // even when the number is empty.
                tv_logisticNo.setVisibility(View.VISIBLE);
                String orderLogisticCodeText = task.variable.logisticNo;
                tv_logisticNo.setText("快递单号：" + (!TextUtils.isEmpty(orderLogisticCodeText) ? orderLogisticCodeText : ""));
                tv_logisticNo.setOnClickListener(v -> copyToClipboard(context, task.variable.logisticNo));
            }

            showMaterialInfo(task);

            tv_remark_title.setText("备注：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");

        } else if ("CW-DY-RECEIVED".equals(task.taskName)) {
            tv_remark_title.setText("备注：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");

        } else if ("FLOW_ACTION_CANCEL".equals(task.taskName)) {
            if (TextUtils.equals(task.variable.comeFrom, "2") || TextUtils.equals(task.variable.comeFrom, "5")) {
                // A back type of 0 skips the whole return block. A value other than 1 or 2 still
                // shows the label, followed by the empty text from getBackTypeStr.
                if(task.variable.remarkObj.getBackType() != 0){
                    StringBuilder sb2 = new StringBuilder();
                    String fhfs = "退回类型：" + getBackTypeStr(task.variable.remarkObj.getBackType());
                    sb2.append(fhfs);

                    String logisticNameText = task.variable.remarkObj.getLogisticName();
                    if (!TextUtils.isEmpty(logisticNameText)) {
                        sb2.append("\n快递公司：" + logisticNameText);
                    }
                    // The text built in sb2, including the return type, is shown even when no
                    // courier name exists.
                    tvBackStr2.setText(sb2.toString());
                    tvBackStr2.setVisibility(View.VISIBLE);
                    String logisticNoText = task.variable.remarkObj.getLogisticNo();
                    if (!TextUtils.isEmpty(logisticNoText)) {
                        tvBackStr3.setVisibility(View.VISIBLE);
                        tvBackStr3.setText("快递单号：" + logisticNoText);
                        tvBackStr3.setOnClickListener(v -> copyToClipboard(context, logisticNoText));
                    }
                }
            }

            tv_remark_title.setText("备注：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");
        } else if ("CW-DY-TOGET".equals(task.taskName)) {

            showMaterialInfo(task);

            // Unlike most branches, an empty remark hides the slot here instead of showing the
            // placeholder.
            if (TextUtils.isEmpty(task.variable.remark)) {
                tv_remark_title.setVisibility(View.GONE);
                tv_remark.setVisibility(View.GONE);
            } else {
                tv_remark_title.setText("备注：");
                tv_remark.setText(task.variable.remark);
            }

        } else if ("CW-DY-FIRSTMISS".equals(task.taskName)) {
            // This task type never shows a remark, whatever the variable holds.
            tv_remark_title.setVisibility(View.GONE);
            tv_remark.setVisibility(View.GONE);
        } else if ("CW-DY-QRCL".equals(task.taskName)) {
            // The null check on variable covers the data-offer line. The remark line falls back to
            // the placeholder when variable is null.
            if (task.variable != null) {
                // getDataOfferWayStr supplies the whole line; no label is added here.
                tvBackStr2.setText(task.variable.getDataOfferWayStr());
                tvBackStr2.setVisibility(View.VISIBLE);
            }

            tv_remark_title.setText("备注：");
            tv_remark.setText(task.variable != null && !TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");
        } else if ("已退单".equals(task.taskName)) {
            // The refund reason takes the remark slot; an empty reason shows nothing rather than
            // the placeholder.
            tv_remark_title.setText("退办原因：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.tbyy) ? task.variable.tbyy : "");
        } else if ("审核拒绝".equals(task.taskName)) {
            tv_remark_title.setText("备注：");
            // Starts empty so that a parse failure falls through to the placeholder.
            String remark = "";
            try {
                // flowTask.variable is parsed as a JSON string; a malformed string or a missing
                // remark key throws JSONException, which is swallowed and leaves remark empty.
                JSONObject jsonObject = new JSONObject(task.variable.flowTask.variable);
                remark = jsonObject.getString("remark");
            } catch (JSONException e) {
            }

            tv_remark.setText(!TextUtils.isEmpty(remark) ? remark : "暂无备注");
        } else {
            // Any unlisted task name, null included, gets the plain remark or the placeholder.
            tv_remark_title.setText("备注：");
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");
        }
    }

    /**
     * Acts only on a non-null, non-empty list; otherwise the view's visibility and text are not
     * changed. setText followed by append puts the label first and the text from
     * getMaterialInfoStr right after it.
     */
    private void showMaterialInfo(PledgeProgress.Task task) {
        if (task.variable != null && task.variable.materielInfoList != null && !task.variable.materielInfoList.isEmpty()) {
            tv_materialInfoList.setVisibility(VISIBLE);

            tv_materialInfoList.setText("签收资料：");
            tv_materialInfoList.append(task.variable.getMaterialInfoStr());
        }
    }

    /**
     * Replaces the primary clip with code as plain text under a fixed label, then confirms with a
     * toast. Callers pass the constructor's context, which supplies the clipboard service.
     */
    private void copyToClipboard(Context context, String code) {
        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", code);
        clipboardManager.setPrimaryClip(clipData);

        ToastUtils.show("复制成功");
    }

    /**
     * Maps back types 1 and 2 to their labels; every other value, 0 included, gives an empty
     * string.
     */
    private String getBackTypeStr(int type) {
        if (type == 1) {
            return "快递邮寄";
        } else if (type == 2) {
            return "线下转交";
        } else {
            return "";
        }
    }


}
