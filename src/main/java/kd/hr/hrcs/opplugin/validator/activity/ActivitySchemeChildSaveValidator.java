/*
 * Requires a task theme, a task assignment type and a nonzero SLA on save. canSave checks these in
 * that order with an else-if chain, so each record reports only the first gap it finds. For
 * example, a record missing all three shows just the task-theme message until that field is
 * filled.
 */
package kd.hr.hrcs.opplugin.validator.activity;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 保存时校验任务主题、任务分配方式和SLA
 */
public class ActivitySchemeChildSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        String operationKey = this.getOperateKey();
        if (HRStringUtils.equals(operationKey, "save")) {
            canSave(extendedDataEntities);
        }
    }

    private void canSave(ExtendedDataEntity[] extendedDataEntities) {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            String taskTheme = (String) dataEntity.getValue("tasktheme");
            String taskAssignmentType = (String) dataEntity.getValue("taskassignmenttype");
            // sla is cast directly to Integer, so the field value must be an Integer or null.
            Integer sla = (Integer) dataEntity.getValue("sla");
            if (HRStringUtils.isEmpty(taskTheme)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写任务主题。", "ActivitySchemeChildSaveValidator_0", "hrmp-hrcs-opplugin", new Object[0]));
            } else if (HRStringUtils.isEmpty(taskAssignmentType)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请选择任务分配方式。", "ActivitySchemeChildSaveValidator_1", "hrmp-hrcs-opplugin", new Object[0]));
            } else if (null == sla || 0 == sla) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写SLA（小时）。", "ActivitySchemeChildSaveValidator_2", "hrmp-hrcs-opplugin", new Object[0]));
            }
        }
    }
}
