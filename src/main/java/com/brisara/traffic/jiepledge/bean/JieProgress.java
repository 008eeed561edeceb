/*
 * Carries an order's progress as the backend returns it: the order's status, elapsed time and
 * customer, then an ordered list of tasks. Each task has a code, a display name, a finish time and
 * a Variable of details. Variable holds one shared set of fields for every kind of task, so a
 * reader picks the ones its task uses. Its messages list nests Msg entries, whose Content holds a
 * remark and attachments.
 */
package com.brisara.traffic.jiepledge.bean;

import com.brisara.traffic.main.bean.Annex;
import com.brisara.traffic.pledge.bean.Pledge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 解押单进度：订单状态、已用时长、客户和按顺序的流程节点
 */
public class JieProgress implements Serializable {
    public String status;
    public String statusName;
    public String elapsedTime;
    public String customerName;
    public List<Task> tasks;

    /**
     * finishTime is kept as the String sent and is not parsed here.
     */
    public static class Task implements Serializable {
        public String taskName;       // 节点编码，如 CW-JDY_TO_SEND
        public String taskNameValue;  // 节点名称
        public String finishTime;
        public Variable variable;
    }

    public static class Variable implements Serializable {
        public ArrayList<Msg> messages;   // 留言
        public String receiverName;
        public String receiverMobile;
        public String address;
        public String logisticName;
        public String logisticNo;
        public List<OrderLogisticOther> orderLogisticOther;
        public String sendRemark;
        public String remark;
        public String isSelf;
        public String bookDate;
        /**
         * annexItem here and Msg.Content.annexItem are separate lists of whole Annex objects.
         */
        public ArrayList<Annex> annexItem;
        public String settleType;
        public String customerName;
        public String customerPhone;
        public String customerAddress;
        /**
         * agent reuses AgentBean and flowTask reuses Pledge.FlowTask, so changing those types
         * changes how progress reads.
         */
        public AgentBean agent;
        public String saleRemark;
        public String approvalRes;
        public String partnerApproveRemark;
        public String tbyy;               // 退办原因
        public Pledge.FlowTask flowTask;
        public String receiveUser;
        public String sendUserName;
        public String curent;             // 派单人
    }

    public static class OrderLogisticOther implements Serializable {
        public String itemCode;
        public String itemName;
    }

    /**
     * 留言：留言人、时间（毫秒）和内容（备注与附件）
     */
    public static class Msg implements Serializable {
        /**
         * Msg and Content fields are private with getters only, so they are filled only through
         * deserialization.
         */
        private String createBy;
        private long createTime;
        private Content content;

        public String getCreateBy() {
            return createBy;
        }

        public long getCreateTime() {
            return createTime;
        }

        public Content getContent() {
            return content;
        }

        public static class Content implements Serializable {
            private String remark;
            private ArrayList<Annex> annexItem;

            public String getRemark() {
                return remark;
            }

            public ArrayList<Annex> getAnnexItem() {
                return annexItem;
            }
        }
    }
}
