/*
 * Builds one row of a progress timeline from a JieProgress.Task, with all work done once in the
 * constructor. It inflates the row layout, fills the task name and finish time, and shows the
 * leave-message remarks. It then branches on task.taskName to choose which extra fields appear,
 * what the right-hand label says and what the remark title reads. Private helpers supply the
 * derived strings: getOperMan picks an operator name, getRemarks and showRemarkTxt fill the remark
 * line, and getLeaveMsgStr and getLeaveMsgAllStr number the message remarks. No setters exist, so
 * a changed task needs a new view.
 */
package com.brisara.traffic.jiepledge.view;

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
import com.brisara.basic.view.ConfirmDialog;
import com.brisara.traffic.R;
import com.brisara.traffic.jiepledge.bean.JieProgress;
import com.brisara.traffic.main.bean.Annex;
import com.brisara.traffic.main.ui.PicWatchActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task is never stored in a field; only the click listeners created in the constructor keep a
 * reference to it.
 */
public class JieProgressView extends FrameLayout {

    /**
     * Each view is looked up once in the constructor and then only shown, hidden or given text by
     * the branch that matches the task name.
     */
    private TextView tv_taskNameValue;
    private TextView tv_finishTime;
    private TextView tv_right;
    private TextView tv_remark_title;
    private LinearLayout ll_remark;
    private LinearLayout ll_remark2;
    private TextView tv_book;
    private TextView tv_remark;
    private TextView tv_remark2;
    private TextView tv_logisticName;
    private TextView tv_logisticNo;
    private LinearLayout ll_orderLogisticOther;
    private TextView tv_orderLogisticOther;
    private LinearLayout ll_customer;
    private TextView tv_customerName;
    private TextView tv_customerPhone;
    private TextView tv_customerAddress;
    private LinearLayout ll_msg;
    private TextView tv_msg;

    /**
     * task.variable must be non-null here, because the message check and every branch read its
     * fields without a null check; only getFinishTime tolerates a null variable.
     */
    public JieProgressView(Context context, JieProgress.Task task) {
        super(context);
        // Inflating with this as root attaches the layout's children to the frame, which is why
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_jie_progress, this);
        tv_taskNameValue = findViewById(R.id.tv_taskNameValue);
        tv_finishTime = findViewById(R.id.tv_finishTime);
        tv_right = findViewById(R.id.tv_right);

        tv_remark_title = findViewById(R.id.tv_remark_title);

        ll_remark = findViewById(R.id.ll_remark);
        ll_remark2 = findViewById(R.id.ll_remark2);
        // The second remark row starts hidden, and only the CW-JDY_OPERATOR_APPROVAL branch can
        // make it visible again.
        ll_remark2.setVisibility(GONE);
        tv_book = findViewById(R.id.tv_book);
        tv_remark = findViewById(R.id.tv_remark);
        tv_remark2 = findViewById(R.id.tv_remark2);
        tv_logisticName = findViewById(R.id.tv_logisticName);
        tv_logisticNo = findViewById(R.id.tv_logisticNo);
        ll_orderLogisticOther = findViewById(R.id.ll_orderLogisticOther);
        tv_orderLogisticOther = findViewById(R.id.tv_orderLogisticOther);
        ll_customer = findViewById(R.id.ll_customer);
        tv_customerName = findViewById(R.id.tv_customerName);
        tv_customerPhone = findViewById(R.id.tv_customerPhone);
        tv_customerAddress = findViewById(R.id.tv_customerAddress);

        tv_taskNameValue.setText(task.taskNameValue);
        // When finishTime is empty, getFinishTime falls back to the creation time of the last
        // message.
        tv_finishTime.setText(getFinishTime(task));

        ll_msg = findViewById(R.id.ll_msg);
        tv_msg = findViewById(R.id.tv_msg);
        // With a null or empty message list the row's visibility is left as the layout defines it.
        // Otherwise the row is shown only if at least one message has a non-empty remark, because
        // getLeaveMsg drops empty remarks.
        if (task.variable.messages != null && task.variable.messages.size() > 0) {
            ll_msg.setVisibility(VISIBLE);
            List<String> msgList = getLeaveMsg(task);
            if (msgList == null || msgList.size() == 0) {
                ll_msg.setVisibility(GONE);
            } else {
                ll_msg.setVisibility(VISIBLE);
                tv_msg.setText(getLeaveMsgStr(msgList));
                // With four or more remarks the row shows only the first three and an ellipsis, so
                // a tap opens the full list. For example, 5 remarks show items 1 to 3 inline and
                // items 1 to 5 in the dialog.
                if (msgList.size() > 3) {
                    // An anonymous ConfirmDialog subclass overrides getLayoutId to use
                    // dialog_confirm_ps, and the cancel text is set empty before the dialog is
                    // shown.
                    tv_msg.setOnClickListener(v -> new ConfirmDialog(getContext(), getLeaveMsgAllStr(msgList)) {
                        @Override
                        public int getLayoutId() {
                            return R.layout.dialog_confirm_ps;
                        }
                    }.setCancelText("").show());
                }
            }
        }

        // Three mailing task names share this sender layout. Only CW-JDY_TO_SEND also shows the
        // receiver name, mobile and address, with a null value replaced by an empty string after
        // the prefix.
        if ("CW-JDY_TO_SEND".equals(task.taskName) ||
                "CW-JDY_TO_CUSTOMER".equals(task.taskName) ||
                "已邮寄".equals(task.taskName)) {
            if ("CW-JDY_TO_SEND".equals(task.taskName)) {
                TextView tv_receiverName = findViewById(R.id.tv_receiverName);
                TextView tv_receiverMobile = findViewById(R.id.tv_receiverMobile);
                TextView tv_receiverAddress = findViewById(R.id.tv_receiverAddress);
                String receiverName = task.variable.receiverName;
                tv_receiverName.setText("收件人姓名：" + (receiverName == null ? "" : receiverName));
                String receiverMobile = task.variable.receiverMobile;
                tv_receiverMobile.setText("收件人手机号：" + (receiverMobile == null ? "" : receiverMobile));
                String address = task.variable.address;
                tv_receiverAddress.setText("收件人地址：" + (address == null ? "" : address));
                tv_receiverName.setVisibility(VISIBLE);
                tv_receiverMobile.setVisibility(VISIBLE);
                tv_receiverAddress.setVisibility(VISIBLE);
            }
            // For the two CW names getOperMan returns sendUserName when it is set; in every other
            // case it falls back to the last message's creator. If the result is empty, tv_right
            // keeps its layout text, while the grey colour is still applied.
            if (!TextUtils.isEmpty(getOperMan(task))) tv_right.setText(("寄出人：" + getOperMan(task)));
            tv_right.setTextColor(Color.parseColor("#666666"));
            tv_remark_title.setText("寄出备注：");

            tv_logisticName.setVisibility(VISIBLE);
            tv_logisticNo.setVisibility(VISIBLE);

            // The logistics lines are made visible and then hidden again when there is no courier
            // name, so the tracking number is shown only together with a courier name.
            String logisticName = task.variable.logisticName;
            logisticName = logisticName == null ? "" : logisticName;
            if (!TextUtils.isEmpty(logisticName)) {
                tv_logisticName.setText("快递公司：" + logisticName);
                String logisticNo = task.variable.logisticNo;
                tv_logisticNo.setText("快递单号：" + (logisticNo == null ? "" : logisticNo));
                // The tap copies task.variable.logisticNo as read at click time, not the
                // null-replaced text on screen, and then shows a toast.
                tv_logisticNo.setOnClickListener(v -> {
                    //设置系统剪贴板
                    ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    manager.setPrimaryClip(ClipData.newPlainText("Label", task.variable.logisticNo));
                    ToastUtils.show("复制成功");
                });
            } else {
                tv_logisticName.setVisibility(GONE);
                tv_logisticNo.setVisibility(GONE);
            }

            // getString joins the itemName values with 、; for example, items A and B give A、B. An
            // empty result leaves the row in its layout state.
            String otherStr = getString(task.variable.orderLogisticOther);
            if (!TextUtils.isEmpty(otherStr)) {
                ll_orderLogisticOther.setVisibility(VISIBLE);
                tv_orderLogisticOther.setText(otherStr);
            }

            // sendRemark takes precedence and remark is the fallback; when both are empty the
            // placeholder text is shown.
            String remark = task.variable.sendRemark;
            if (TextUtils.isEmpty(remark)) {
                remark = task.variable.remark;
            }
            tv_remark.setText(TextUtils.isEmpty(remark) ? "暂无备注" : remark);
        } else if ("CW-JDY_TO_RECEIVE".equals(task.taskName)) {
            // Unlike the mailing branch, this label is set even when getOperMan returns an empty
            // string, which leaves only the prefix.
            tv_right.setText("签收人：" + getOperMan(task));
            tv_right.setTextColor(Color.parseColor("#666666"));

            tv_remark_title.setText("签收备注：");
            showRemarkTxt(task);
        } else if ("CW-JDY_TO_BOOK".equals(task.taskName)) {
            tv_remark_title.setText("预约备注：");
            // An isSelf value of "1" replaces the booking time with a fixed label in tv_right. Any
            // other value hides tv_right and shows the time line only when bookDate is non-empty.
            if ("1".equals(task.variable.isSelf)) {
                tv_book.setVisibility(GONE);
                tv_right.setVisibility(VISIBLE);
                tv_right.setText("客户自办");
            } else {
                tv_book.setVisibility(VISIBLE);
                // The text is set before the emptiness check, but the line is then hidden whenever
                // bookDate is null or empty.
                tv_book.setText("预约时间：" + task.variable.bookDate);
                if (TextUtils.isEmpty(task.variable.bookDate)) {
                    tv_book.setVisibility(GONE);
                }
                tv_right.setVisibility(GONE);
            }
            showRemarkTxt(task);
        } else if ("CW-JDY_TO_DEAL".equals(task.taskName)) {
            tv_right.setText("查看办理照片");
            tv_right.setTextColor(Color.parseColor("#2F69AA"));
            // The photo viewer receives both the task's annexItem and its messages, which is why
            // the link stays visible when photos exist only inside messages.
            tv_right.setOnClickListener(v -> PicWatchActivity.Companion.startActivity(getContext(), "解押", task.variable.annexItem, task.variable.messages));
            // The link is hidden only when the task's annexItem is null or empty and no message
            // content has a non-empty annexItem. A non-empty task-level list skips the message
            // scan entirely.
            boolean isHasPic = false;
            if (task.variable.annexItem == null || task.variable.annexItem.size() == 0) {
                if (task.variable.messages != null && task.variable.messages.size() > 0) {
                    for (int i = 0; i < task.variable.messages.size(); i++) {
                        // Every message and its getContent() result must be non-null for this scan
                        // to run.
                        ArrayList<Annex> annexItem = task.variable.messages.get(i).getContent().getAnnexItem();
                        if (annexItem != null && annexItem.size() > 0) {
                            isHasPic = true;
                            break;
                        }
                    }
                }
                if (!isHasPic) {
                    tv_right.setVisibility(GONE);
                }
            }

            tv_remark_title.setText("办理备注：");
            showRemarkTxt(task);
        } else if ("CW-JDY_SETTLE".equals(task.taskName)) {
            // An empty settleType is replaced by a run of spaces rather than an empty string, so
            // only the prefix is visible.
            tv_right.setText("结清方式：" + (TextUtils.isEmpty(task.variable.settleType) ? "            " : task.variable.settleType));
            tv_right.setTextColor(Color.parseColor("#666666"));
            // The remark row is hidden for this task, although showRemarkTxt still fills its text.
            ll_remark.setVisibility(View.GONE);
            showRemarkTxt(task);
        } else if ("CW-DH-SEND".equals(task.taskName)) {
            tv_right.setText("派单人：" + getOperMan(task));
            tv_right.setTextColor(Color.parseColor("#666666"));

            tv_remark_title.setText("备注：");
            // This gives the same result as showRemarkTxt: the task remark, or the placeholder
            // when it is empty.
            tv_remark.setText(!TextUtils.isEmpty(task.variable.remark) ? task.variable.remark : "暂无备注");
        } else if ("CW-DH-DEAL_ERROR".equals(task.taskName)) {
            tv_remark_title.setText("备注：");
            showRemarkTxt(task);
        } else if ("CW-DH-DEAL".equals(task.taskName)) {
            // isSelf "1" shows the customer's own contact fields, "3" shows the agent's fields,
            // and any other value hides the block. Within a block, each line is made visible only
            // when its value is non-empty.
            String self = task.variable.isSelf;
            if ("1".equals(self)) {
                ll_customer.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(task.variable.customerName)) {
                    tv_customerName.setVisibility(VISIBLE);
                    tv_customerName.setText("收件人姓名：" + task.variable.customerName);
                }
                if (!TextUtils.isEmpty(task.variable.customerPhone)) {
                    tv_customerPhone.setVisibility(VISIBLE);
                    tv_customerPhone.setText("收件人手机：" + task.variable.customerPhone);
                }
                if (!TextUtils.isEmpty(task.variable.customerAddress)) {
                    tv_customerAddress.setVisibility(VISIBLE);
                    tv_customerAddress.setText("收件人地址：" + task.variable.customerAddress);
                }
            } else if ("3".equals(self)) {
                ll_customer.setVisibility(VISIBLE);
                // When isSelf is "3", task.variable.agent must be non-null, because its getters
                // are called directly.
                if (!TextUtils.isEmpty(task.variable.agent.getName())) {
                    tv_customerName.setVisibility(VISIBLE);
                    tv_customerName.setText("代办姓名：" + task.variable.agent.getName());
                }
                if (!TextUtils.isEmpty(task.variable.agent.getMobile())) {
                    tv_customerPhone.setVisibility(VISIBLE);
                    tv_customerPhone.setText("代办手机号：" + task.variable.agent.getMobile());
                }
                if (!TextUtils.isEmpty(task.variable.agent.getAddress())) {
                    tv_customerAddress.setVisibility(VISIBLE);
                    tv_customerAddress.setText("代办收货地址：" + task.variable.agent.getAddress());
                }
            } else {
                ll_customer.setVisibility(GONE);
            }

            tv_remark_title.setText("备注：");
            showRemarkTxt(task);
            // For this name getOperMan prefers task.variable.curent and falls back to the last
            // message's creator; if both are empty, tv_right is hidden.
            String operMan = getOperMan(task);
            if (!TextUtils.isEmpty(operMan)) {
                tv_right.setText("操作人：" + operMan);
                tv_right.setTextColor(Color.parseColor("#666666"));
            } else {
                tv_right.setVisibility(GONE);
            }
        } else if ("FLOW_ACTION_CANCEL".equals(task.taskName)) {
            // If no operator is found, tv_right's visibility and text stay as the layout defines
            // them.
            String operMan = getOperMan(task);
            if (!TextUtils.isEmpty(operMan)) {
                tv_right.setVisibility(VISIBLE);
                tv_right.setText("操作人：" + operMan);
                tv_right.setTextColor(Color.parseColor("#666666"));
            }
            tv_remark_title.setText("备注：");
            showRemarkTxt(task);
        } else if ("FLOW_ACTION_RETURN".equals(task.taskName)) {
            String operMan = getOperMan(task);
            if (!TextUtils.isEmpty(operMan)) {
                tv_right.setVisibility(VISIBLE);
                tv_right.setText("操作人：" + operMan);
                tv_right.setTextColor(Color.parseColor("#666666"));
            } else {
                tv_right.setVisibility(GONE);
            }
            // Any non-null saleRemark, even an empty one, makes the return-reason row visible.
            if (task.variable.saleRemark != null) {
                findViewById(R.id.ll_backReason).setVisibility(VISIBLE);
                TextView tv_backReason = findViewById(R.id.tv_backreason);
                tv_backReason.setText(task.variable.saleRemark);
            }
            tv_remark_title.setText("备注：");
            showRemarkTxt(task);
        } else if ("CW-JDY_OPERATOR_APPROVAL".equals(task.taskName)) {
            tv_book.setVisibility(VISIBLE);
            // The result line is always shown for this task, and the second remark row appears
            // only when partnerApproveRemark is non-empty.
            tv_book.setText("审核结果：" + task.variable.approvalRes);
            tv_remark_title.setText("备注：");
            showRemarkTxt(task);
            if (!TextUtils.isEmpty(task.variable.partnerApproveRemark)) {
                ll_remark2.setVisibility(VISIBLE);
                tv_remark2.setText(task.variable.partnerApproveRemark);
            } else {
                ll_remark2.setVisibility(GONE);
            }
        } else if ("已退单".equals(task.taskName)) {
            tv_remark_title.setText("退办原因：");
            // tbyy fills the remark text. Unlike the other branches, an empty value shows nothing
            // instead of the placeholder.
            tv_remark.setText(TextUtils.isEmpty(task.variable.tbyy) ? "" : task.variable.tbyy);
        } else if ("审核拒绝".equals(task.taskName)) {
            tv_remark_title.setText("备注：");
            String remark = "";
            // The remark is read from task.variable.flowTask.variable parsed as a JSON object.
            // Malformed JSON or a missing remark key throws JSONException, which is caught so that
            // the placeholder is shown instead.
            try {
                JSONObject jsonObject = new JSONObject(task.variable.flowTask.variable);
                remark = jsonObject.getString("remark");
            } catch (JSONException e) {
            }
            tv_remark.setText(TextUtils.isEmpty(remark) ? "暂无备注" : remark);
        } else {
            // Any other task name gets the generic remark title and the task remark or the
            // placeholder.
            tv_remark_title.setText("备注：");
            showRemarkTxt(task);
        }
    }

    /**
     * Collects each message's content remark in message order and skips null or empty ones.
     * messages must be non-null here, and so must each getContent() result.
     */
    private List<String> getLeaveMsg(JieProgress.Task task) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < task.variable.messages.size(); i++) {
            String remark = task.variable.messages.get(i).getContent().getRemark();
            if (!TextUtils.isEmpty(remark)) {
                list.add(remark);
            }
        }
        return list;
    }

    /**
     * One remark is shown unnumbered, and two or three are numbered one per line. Four or more
     * show only the first three, with ... appended directly after the third; for example,
     * [a,b,c,d] gives "1. a", "2. b", "3. c...".
     */
    private String getLeaveMsgStr(List<String> msgList) {
        int size = msgList.size();
        StringBuilder stringBuilder = new StringBuilder();
        if (size == 1) {
            stringBuilder.append(msgList.get(0));
        } else if (size < 4) {
            for (int i = 0; i < size; i++) {
                stringBuilder.append((i + 1) + ". " + msgList.get(i));
                if (i != size - 1) {
                    stringBuilder.append("\n");
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
                stringBuilder.append((i + 1) + ". " + msgList.get(i));
                if (i != 2) {
                    stringBuilder.append("\n");
                } else {
                    stringBuilder.append("...");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Numbers every remark on its own line without truncation, with no newline after the last one;
     * this is the dialog text.
     */
    private String getLeaveMsgAllStr(List<String> msgList) {
        int size = msgList.size();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            stringBuilder.append((i + 1) + ". " + msgList.get(i));
            if (i != size - 1) {
                stringBuilder.append("\n");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 展示备注
     */
    private void showRemarkTxt(JieProgress.Task task) {
        // Uses the task remark, or the placeholder when the remark is empty.
        String remark = getRemarks(task);
        tv_remark.setText(remark);
    }

    /**
     * 获取完成时间
     */
    private String getFinishTime(JieProgress.Task task) {
        // Returns finishTime when it is non-empty. Otherwise it formats the last message's
        // createTime, taken as epoch milliseconds, as yyyy-MM-dd HH:mm:ss in the device's default
        // time zone. It returns an empty string when there is no variable or no message.
        if (!TextUtils.isEmpty(task.finishTime)) return task.finishTime;
        else {
            if (task.variable == null || task.variable.messages == null || task.variable.messages.isEmpty()) {
                return "";
            } else {
                List<JieProgress.Msg> list = task.variable.messages;
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(list.get(list.size() - 1).getCreateTime()));
                return time;
            }
        }
    }

    /**
     * 操作人
     */
    private String getOperMan(JieProgress.Task task) {
        // Picks the field by task name: receiveUser for CW-JDY_TO_RECEIVE, sendUserName for the
        // two send names, and curent for the five listed names. If the chosen field is empty, or
        // the name matches none of these, it falls back to getOperManMsg.
        String user = "";
        if (TextUtils.equals("CW-JDY_TO_RECEIVE", task.taskName)) {
            if (!TextUtils.isEmpty(task.variable.receiveUser)) {
                user = task.variable.receiveUser;
                return user;
            }
        } else if (TextUtils.equals("CW-JDY_TO_SEND", task.taskName) ||
                TextUtils.equals("CW-JDY_TO_CUSTOMER", task.taskName)) {
            if (!TextUtils.isEmpty(task.variable.sendUserName)) {
                user = task.variable.sendUserName;
                return user;
            }
        } else {
            if (TextUtils.equals("CW-JDY_TO_SETTLE", task.taskName) ||
                    TextUtils.equals("CW-DH-DEAL", task.taskName) ||
                    TextUtils.equals("FLOW_ACTION_CANCEL", task.taskName) ||
                    TextUtils.equals("FLOW_ACTION_RETURN", task.taskName) ||
                    TextUtils.equals("CW-DH-SEND", task.taskName)) {
                if (!TextUtils.isEmpty(task.variable.curent)) {
                    user = task.variable.curent;
                    return user;
                }
            }
        }
        user = getOperManMsg(task);
        return user;
    }

    /**
     * Returns whatever getCreateBy gives for the last message in the list, or an empty string when
     * the list is null or empty.
     */
    private String getOperManMsg(JieProgress.Task task) {
        String user = "";
        List<JieProgress.Msg> msgList = task.variable.messages;
        if (msgList != null && msgList.size() > 0) {
            user = msgList.get(msgList.size() - 1).getCreateBy();
        }
        return user;
    }

    /**
     * 备注
     */
    private String getRemarks(JieProgress.Task task) {
        // Returns task.variable.remark when it is non-empty; otherwise it returns the placeholder
        // text.
        String remarks = "";
        if (!TextUtils.isEmpty(task.variable.remark)) {
            remarks = task.variable.remark;
        } else if ("".equals(remarks)) {
            remarks = "暂无备注";
        }
        return remarks;
    }

    /**
     * Appends each itemName, with 、 after every item except the last. A null list returns an empty
     * string, and so does an empty list.
     */
    private String getString(List<JieProgress.OrderLogisticOther> orderLogisticOther) {
        if (orderLogisticOther == null) return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < orderLogisticOther.size(); i++) {
            if (i == orderLogisticOther.size() - 1) {
                sb.append(orderLogisticOther.get(i).itemName);
            } else {
                sb.append(orderLogisticOther.get(i).itemName);
                sb.append("、");
            }
        }
        return sb.toString();
    }

}
