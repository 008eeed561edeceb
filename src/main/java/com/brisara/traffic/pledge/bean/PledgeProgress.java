/*
 * Carries a mortgage order's progress with the same outer shape as JieProgress: status, elapsed
 * time, customer and ordered tasks. Its Variable has its own fields, including logistics, remark
 * and material objects. Variable also formats two values for display: the offer way as a labelled
 * string and the material names as one joined string.
 */
package com.brisara.traffic.pledge.bean;

import com.brisara.traffic.main.bean.Annex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 抵押单进度：订单状态、已用时长、客户和按顺序的流程节点
 */
public class PledgeProgress implements Serializable {
    public String status;
    public String statusName;
    public String elapsedTime;
    public String customerName;
    public List<Task> tasks;

    public static class Task implements Serializable {
        public String taskName;
        public String taskNameValue;
        public String finishTime;
        public Variable variable;
    }

    public static class Variable implements Serializable {
        public String comeFrom;
        public String saler;
        public String salerMobile;
        public String storeName;
        public String toType;        // 移交方式 1 快递
        public String toTypeName;
        public Logistic logistic;
        public String fileList;
        public String curent;        // 派单人
        public String bookDate;
        public String isData;
        public String isBookCustomer;
        public String dealResult;    // 1 办理成功
        /**
         * completeTime is a primitive long, so it reads 0, never null, when not assigned.
         */
        public long completeTime;
        public ArrayList<Annex> annexItem;
        public String returnTypeName;
        public String logisticName;
        public String logisticNo;
        public RemarkObj remarkObj;
        public int dataOfferWay;     // 提供方式 1 快递 2 自取
        public List<MaterialInfo> materielInfoList;
        public String remark;
        public String tbyy;          // 退办原因
        public Pledge.FlowTask flowTask;

        /**
         * Maps dataOfferWay 1 and 2 to their labels. Any other value, including the int default 0,
         * yields an empty string.
         */
        public String getDataOfferWayStr() {
            switch (dataOfferWay) {
                case 1:
                    return "提供方式：快递";
                case 2:
                    return "提供方式：自取";
                default:
                    return "";
            }
        }

        /** 签收资料名称，逗号分隔 */
        public String getMaterialInfoStr() {
            // Joins materialName values with a full-width comma placed before every name but the
            // first. Names A and B give "A，B", a single name gives just that name, and an empty
            // list gives "". materielInfoList must be non-null, and a null name appends the text
            // "null".
            StringBuilder sb = new StringBuilder();
            for (MaterialInfo info : materielInfoList) {
                if (sb.length() > 0) sb.append("，");
                sb.append(info.materialName);
            }
            return sb.toString();
        }
    }

    /**
     * Logistic and RemarkObj are read-only, with private fields filled only through
     * deserialization.
     */
    public static class Logistic implements Serializable {
        private String logisticName;
        private String logisticNo;

        public String getLogisticName() {
            return logisticName;
        }

        public String getLogisticNo() {
            return logisticNo;
        }
    }

    public static class RemarkObj implements Serializable {
        private int backType;
        private String logisticName;
        private String logisticNo;

        public int getBackType() {
            return backType;
        }

        public String getLogisticName() {
            return logisticName;
        }

        public String getLogisticNo() {
            return logisticNo;
        }
    }
}
