package kd.hr.hrcs.bussiness.servicehelper.label;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标签相关实体的服务助手
 */
public interface LblHelperConstants {

    /** 标签分组：isleaf 是否末级，parent 上级分组 */
    HRBaseServiceHelper labelGroupServiceHelper = new HRBaseServiceHelper("hrcs_labelgroup");

    /** 标签：group 所属分组 */
    HRBaseServiceHelper labelServiceHelper = new HRBaseServiceHelper("hrcs_label");
}
