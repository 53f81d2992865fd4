/*
 * Blocks deletion of activities that a latest activity scheme still uses. validate sends only the
 * delete operation to validateDelete. For each selected activity, validateDelete asks the activity
 * scheme entity whether a record exists whose activity entry points at this activity and whose
 * islatest flag is 1. A match attaches an error to that activity.
 */
package kd.hr.hrcs.opplugin.validator.activity;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 活动删除校验器
 */
public class ActivityDeleteValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] datas = this.getDataEntities();
        String operationKey = this.getOperateKey();
        switch (operationKey) {
            case "delete":
                validateDelete(datas);
                break;
            default:
                break;
        }
    }

    private void validateDelete(ExtendedDataEntity[] datas) {
        for (ExtendedDataEntity data : datas) {
            Long actID = (Long) data.getBillPkId();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_activityscheme");
            // Both filters must match, so references from scheme versions that are not the latest
            // do not block deletion.
            boolean referenced = serviceHelper.isExists(new QFilter[]{new QFilter("actschemeentry.activity", "=", actID), new QFilter("islatest", "=", "1")});
            if (referenced) {
                this.addErrorMessage(data,
                        String.format(ResManager.loadKDString("已被引用不能被删除，“活动方案”的“活动”字段引用了此数据。", "ActivityDeleteValidator_0", "hrmp-hrcs-opplugin", new Object[0])));
            }
        }
    }
}
