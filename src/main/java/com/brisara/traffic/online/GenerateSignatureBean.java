package com.brisara.traffic.online;

import java.io.Serializable;

/**
 * 电子签约的bean
 */
public class GenerateSignatureBean implements Serializable {

    /**
     * Serializable bean for an e-signing request; role, idNo, mobile and name are private with no
     * accessors, so only serialization reaches them.
     */
    public String projectCode;//合同类型 tv_deal_contract_type标识
    public String content;//合同 json形式
    private String role;//当前签约操作角色
    public String url;//签约地址
    private String idNo;//身份证号
    private String mobile;//电话号
    private String name;//姓名
}
