/*
 * Restricts reassigning the handler of activity instances to permitted task states. validate sends
 * only the assignto operation to validateStatus. That method loads the taskstatus field of each
 * selected instance by id and lets ActivityCommonUtil.canAssignOrTransferStatus judge it. A
 * rejected instance gets an error whose text allows only the pending-assignment and processing
 * states.
 */
package kd.hr.hrcs.opplugin.validator.activity;

import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.activity.util.ActivityCommonUtil;

public class ActivityInsAssigntoValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] datas = this.getDataEntities();
        String operationKey = this.getOperateKey();
        switch (operationKey) {
            case "assignto":
                validateStatus(datas);
                break;
            default:
                break;
        }
    }

    /**
     * 状态限制
     */
    private void validateStatus(ExtendedDataEntity[] datas) {
        IntStream.range(0, datas.length).forEach(i -> {
            Long actInsID = (Long) datas[i].getBillPkId();
            // One query runs per instance and reads only taskstatus, which is all the status check
            // receives.
            DynamicObject actInsInfo = BusinessDataServiceHelper.loadSingle("hrcs_activityins", "taskstatus", new QFilter[]{new QFilter("id", "=", actInsID)});
            if (!ActivityCommonUtil.canAssignOrTransferStatus(actInsInfo)) {
                this.addErrorMessage(datas[i], ResManager.loadKDString("仅活动状态为“待分配”、“处理中”的任务才允许重新分配处理人。", "ActivityInsAssigntoValidator_0", "hrmp-hrcs-opplugin", new Object[0]));
            }
        });
    }
}
