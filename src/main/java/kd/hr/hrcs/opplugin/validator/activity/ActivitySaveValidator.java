/*
 * Checks activity records on save. An activity whose type number is 1010_S must have a business
 * object, and system-preset activities may not be saved at all.
 */
package kd.hr.hrcs.opplugin.validator.activity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class ActivitySaveValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        String operationKey = this.getOperateKey();
        if ("save".equals(operationKey)) {
            validateSave(extendedDataEntities);
        }
    }

    private void validateSave(ExtendedDataEntity[] extendedDataEntities) {
        // Errors attach to each record separately, so the other records in the batch are still
        // checked.
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            // 校验值有效性
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The type number is read through the activitytype reference, and the type's name is
            // passed as the message argument.
            if ("1010_S".equals(dataEntity.getString("activitytype.number"))) {
                if (dataEntity.getDynamicObject("bizobj") == null) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("活动类型为“%s”时“业务对象”为必填，请检查数据。",
                            "ActivitySaveValidator_0", "hrmp-hrcs-opplugin",new Object[]{dataEntity.getString("activitytype.name")}));
                }
            }
            // This check is independent of the one above, so one record can collect both errors.
            if (dataEntity.getBoolean("issyspreset")) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("系统预置活动不允许修改。",
                        "ActivitySaveValidator_1", "hrmp-hrcs-opplugin",new Object[]{}));
            }
        }
    }
}
