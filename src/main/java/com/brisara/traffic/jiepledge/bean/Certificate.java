package com.brisara.traffic.jiepledge.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 开证资料提交实体
 *
 * 开证资料提交描述
 *
 */
public class Certificate implements Serializable {

  //资料类型编码
  public String code;
  //产权证编号
  public String certCode;
  //资料档案有效期间
  public String perType;
  //资料档案有效期起期
  public String beginTime;
  //资料档案有效期止期
  public String endTime;
  //经办人
  public String manager;
  //最后获取时间
  public Long lastTime;
  //下次经办日期
  public Long nextManageDate;
  //超期日期
  public Long gracePeriodDate;
  //备注
  public String remark;
  //状态：NW 新增，DE 删除, ND 不需要
  public String status;

  /**
   * Attached image files. Each entry identifies a file by code, serial number and name.
   */
  public List<ImageFile> files;

  public static class ImageFile implements Serializable {
    //文件code
    public String fileAttrCode;
    //文件流水号
    public String fileSno;
    //文件名称
    public String fileAttrName;
  }
}
