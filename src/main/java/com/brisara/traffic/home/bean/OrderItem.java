/*
 * Describes one order and the detail types it may carry. The outer class holds bn, status and a
 * source code, and can carry a dealer order detail and loan info; isFromFinance reads only
 * comeFrom. Nested static classes model mortgage-side data (task, loan, vehicle, logistics,
 * attachments) and car-loan data (dealer order, dispatch). Each of the seven nested classes
 * implements Serializable, while OrderItem itself does not.
 */
package com.brisara.traffic.home.bean;

import android.text.TextUtils;

import com.brisara.traffic.pledge.bean.Pledge;

import java.io.Serializable;
import java.util.List;

public class OrderItem {

    /**
     * bn : BN20190727_00039
     * status : 2
     * statusName : SS
     */

    public String bn;
    public String authCode;
    /**
     * status is a string code, and statusName is its separate display text.
     */
    public String status;
    public String statusName;
    //来源（抵押：1，车贷：2）
    public String comeFrom;
    public DealerOrderDetail dealerOrderDetail;
    public LoanInfo loanInfo;

    /**
     * TextUtils.equals tolerates null, so a null comeFrom gives false rather than an exception;
     * only the exact string "2" returns true, and "1" or any other value returns false.
     */
    public boolean isFromFinance() {
        return TextUtils.equals("2", comeFrom);
    }



    /**
     ----------------------------------------- 抵押数据 ---------------------------------------------------
     */
    // 业务节点单
    public static class FlowTask implements Serializable {
        public String id;             //工单(任务)id
        public String bn;             //流程编号
        public String displayName;    //工单(任务)名称 显示用
        public String taskName;       //工单(任务)名称
        public String createTime;     //创建时间
    }

    // 借款人信息
    public static class LoanInfo implements Serializable {
        /**
         * LoanInfo repeats bn and the customer fields itself instead of pointing back to the outer
         * OrderItem, so it can be serialized and read on its own.
         */
        public String bn;
        public String customerName;
        public String customerIdno;
        public String customerMobile;
        //抵押权人
        public String mortgageHolderName;
        //来源
        public String dataFromName;
        //放款日期
        public Long settleDate;
        public String loanType;


        //客户编号
        public String customerCode;
        //供应商名称
        public String stroeName;

        //结清方式
        public String settleTypeName;

        //下发码
        public String fundCode;

        //放款主体
        public String affiliatedCompany;

        public String funder;

        //编号
        public String loanNo;
        /**
         * Typed as Pledge.LoanVehicle from the pledge package, not the LoanVehicle nested in this
         * file, so fields added to the nested class here do not show up on this property.
         */
        public Pledge.LoanVehicle loanVehicle;
    }


    // 借款车辆信息
    public static class LoanVehicle implements Serializable {

        public String id;

        //车牌
        public String plateNumber;

        //城市
        public String cardCity;

        //省份
        public String cardProvince;

        //车架号
        public String vin;

        //发动机号
        public String engineNo;

        //车型
        public String carBrand;

        //车系
        public String carFamily;

        // 有无代处理 0: 无,1: 有
        public String jdyAgencyFeeClear;
        /**
         * Display text for jdyAgencyFeeClear; code and name arrive as separate fields, so update
         * both together.
         */
        public String jdyAgencyFeeClearName;

        //车辆管理所
        public String vehicleAdminOffice;

        // 是否过户 车 ,1:否,2:是
        public String isOld;

        // 车牌获取方式：1：后台推送，2：API 查询
        public String licenseWay;
        /**
         * Display text paired with the licenseWay code above.
         */
        public String licenseWayName;

        // 猜测的城市
        public String guessCity;
    }
    // 物流信息
    public static class OrderLogistic implements Serializable {
        public String status;  //状态
        public String logisticName;  //物流公司
        public String logisticNo;   //物流单号
        public String senderName;   //寄件人
        /**
         * Boxed Long, so it can be null, unlike the primitive long timestamps in OrderDispatch.
         */
        public Long appendDate;
        /**
         * Element type is Pledge.FileItem, not the FileItem nested below.
         */
        public List<Pledge.FileItem> fileItem;
    }
    // 附件信息
    public static class FileItem implements Serializable {
        public String status; //是否必录：1：是，2：否
        public String itemCode;
        public String itemName;  //附件名称
    }



    /**
     ----------------------------------------- 车贷的数据 ---------------------------------------------------
     */
    //经销商订单
    public static class DealerOrderDetail implements Serializable {
        //车牌
        public String carPlate;
        //省份
        public String cardProvince;
        //城市
        public String cardCity;

        //订单类型  1-抵质押登记 , 2-过户, 3-过户+抵质押登记，4-解抵质押登记, 5-门店办理,6-其他
        public String orderType;
        /**
         * Display text paired with the orderType code above.
         */
        public String orderTypeName;

        //邮寄地址
        public String transLinkAddress;
        /**
         * Contact for the mailing address; the three trans* fields form one mailing record, and
         * the return* fields below mirror them for the return address.
         */
        public String transLinkMan;
        public String transLinkPhone;
        //寄回地址
        public String returnLinkAddress;
        public String returnLinkMan;
        public String returnLinkPhone;
        //期望日期
        public Long expectTime;
        //抵押权人编号
        public String mortgageCode;
        //抵押权人名称
        public String mortgageName;
        //所属省市
        public String belong;
        //物流公司
        public String logistics;
        //订单来源编号
        public String dataFrom;
        //订单来源
        public String dataFromName;
        //物流单号
        public String logisticsNo;
        //关联手机号
        public String mobile;
        //备注
        public String remark;
        //车辆备注
        public String carRemark;
        //transType 1-有, 2-无
        public Integer transType;
        //returnType 1-抵押, 2-过户
        public Integer returnType;
    }

    // 己方工单
    public static class OrderDispatch implements Serializable {

        /**
         * id : 54
         * bn : BN20200104_00011
         * current : 4
         * dispatchTime : 1578106665680
         * createTime : 1578106665680
         * updateTime : 1578144514296
         * remark :
         */

        private int id;
        private String bn;
        private String current;
        private String currentMobile;
        private String currentName;
        /**
         * Timestamps here are primitive long, so an unset value reads as 0 rather than null.
         */
        private long dispatchTime;
        private String createBy;
        private long createTime;
        private String updateBy;
        private long updateTime;
        private String remark;

        /**
         * Unlike the other nested types, OrderDispatch keeps private fields behind getters and
         * setters; each accessor reads or writes its field directly with no checks.
         */
        public String getBn() {
            return bn;
        }

        public void setBn(String bn) {
            this.bn = bn;
        }

        public String getCreateBy() {
            return createBy;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getCurrent() {
            return current;
        }

        public void setCurrent(String current) {
            this.current = current;
        }

        public String getCurrentMobile() {
            return currentMobile;
        }

        public void setCurrentMobile(String currentMobile) {
            this.currentMobile = currentMobile;
        }

        public String getCurrentName() {
            return currentName;
        }

        public void setCurrentName(String currentName) {
            this.currentName = currentName;
        }

        public long getDispatchTime() {
            return dispatchTime;
        }

        public void setDispatchTime(long dispatchTime) {
            this.dispatchTime = dispatchTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getUpdateBy() {
            return updateBy;
        }

        public void setUpdateBy(String updateBy) {
            this.updateBy = updateBy;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}
