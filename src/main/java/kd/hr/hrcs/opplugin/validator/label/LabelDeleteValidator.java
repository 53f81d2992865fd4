/*
 * Blocks deletion of labels that a finished tagging task has already used. Only the delete
 * operation is checked. Each selected label's id goes to a shared helper, and any label with a
 * finished policy task gets an error message, which stops that row from being deleted.
 */
package kd.hr.hrcs.opplugin.validator.label;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hrcs.bussiness.servicehelper.label.LabelServiceHelper;

/**
 * 标签删除前校验
 */
public class LabelDeleteValidator extends HRDataBaseValidator {

    /**
     * The field is static, so every instance of this validator uses this one helper.
     */
    private static final LabelServiceHelper labelServiceHelper = new LabelServiceHelper();

    @Override
    public void validate() {
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String operationKey = this.getOperateKey();
        if (HRStringUtils.equals(operationKey, "delete")) {
            checkDelete(dataEntities);
        }
    }

    private void checkDelete(ExtendedDataEntity[] dataEntityArr) {
        for (ExtendedDataEntity entity : dataEntityArr) {
            long labelId = entity.getDataEntity().getLong("id");
            if (labelServiceHelper.labelHaveFinishPolicyTask(labelId)) {
                String errMsg = ResManager.loadKDString("删除失败，标签已执行过打标任务。","LabelDeleteValidator_0","hrmp-hrcs-opplugin",new Object[0]);
                this.addErrorMessage(entity, errMsg);
            }
        }
    }
}
