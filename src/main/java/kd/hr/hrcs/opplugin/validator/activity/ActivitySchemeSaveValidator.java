/*
 * Validates activity schemes on save. doSaveValidate first runs required-field checks on the
 * header and on every activity entry, then checks uniqueness. A new scheme with no primary key yet
 * must not reuse an existing number. A saved scheme must not share its number and version
 * combination with another record. All checks add messages rather than stopping, so one save can
 * report several problems for the same scheme.
 */
package kd.hr.hrcs.opplugin.validator.activity;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.servicehelper.activity.ActivitySchemeServiceHelper;

/**
 * hrcs_activityscheme保存校验器
 */
public class ActivitySchemeSaveValidator extends AbstractValidator {

    @Override
    public boolean isAddBillNoForContent() {
        return false;
    }

    @Override
    public void validate() {
        String operationKey = this.getOperateKey();
        switch (operationKey) {
            case "save":
                doSaveValidate();
                break;
            default:
                break;
        }

    }

    private void doSaveValidate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject item = dataEntity.getDataEntity();
            // A null or 0 primary key is treated as a record that has not been saved yet.
            Long pkId = (Long) dataEntity.getBillPkId();
            String number = item.getString("number");
            String version = item.getString("version");
            // Required-field checks run regardless of the uniqueness outcome, and their messages
            // accumulate with any duplicate message.
            validateMustInputField(dataEntity, item);
            if (null == pkId || 0 == pkId) {
                // For a new scheme, any existing scheme with the same number is a conflict,
                // whatever its version. For example, creating number A with version 2 fails if A
                // version 1 exists.
                DynamicObject result = ActivitySchemeServiceHelper.getByNumber(number);
                if (null != result) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("编码不能重复", "ActivitySchemeSaveValidator_1", "hrmp-hrcs-opplugin", new Object[0]));
                }
            } else {
                // When number or version is blank the combination check is skipped, because
                // validateCommonField has already reported the blank field.
                if (HRStringUtils.isNotEmpty(number) && HRStringUtils.isNotEmpty(version)) {
                    DynamicObject result = ActivitySchemeServiceHelper.getByNumberAndVersion("", number, version);
                    if (null != result) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("“编码”、“版本” 的组合值与其他表单重复，请至少修改一项。",
                                "ActivitySchemeSaveValidator_2", "hrmp-hrcs-opplugin", new Object[0]));
                    }
                }
            }
        }
    }

    /**
     * Header fields are checked before entries; both helpers only add messages and do not stop the
     * save themselves.
     */
    private void validateMustInputField(ExtendedDataEntity dataEntity, DynamicObject item) {
        validateCommonField(dataEntity, item);
        validateEntry(dataEntity, item);
    }

    /**
     * Each header field is checked independently, so a scheme missing several fields gets one
     * message per missing field. Reference fields (createorg, bizobj, app) are tested for null and
     * text fields with HRStringUtils.isEmpty.
     */
    private void validateCommonField(ExtendedDataEntity dataEntity, DynamicObject item) {
        if (null == item.getDynamicObject("createorg")) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“创建组织”。",
                    "ActivitySchemeSaveValidator_3", "hrmp-hrcs-opplugin", new Object[0]));
        }
        if (HRStringUtils.isEmpty(item.getString("number"))) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“方案编码”。",
                    "ActivitySchemeSaveValidator_4", "hrmp-hrcs-opplugin", new Object[0]));
        }
        if (HRStringUtils.isEmpty(item.getString("name"))) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“方案名称”。",
                    "ActivitySchemeSaveValidator_5", "hrmp-hrcs-opplugin", new Object[0]));
        }
        if (null == item.getDynamicObject("bizobj")) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“业务对象”。",
                    "ActivitySchemeSaveValidator_6", "hrmp-hrcs-opplugin", new Object[0]));
        }
        if (null == item.getDynamicObject("app")) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“所属应用”。",
                    "ActivitySchemeSaveValidator_7", "hrmp-hrcs-opplugin", new Object[0]));
        }
        if (HRStringUtils.isEmpty(item.getString("ctrlstrategy"))) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“控制策略”。",
                            "ActivitySchemeSaveValidator_8", "hrmp-hrcs-opplugin", new Object[0]));
        }
        if (HRStringUtils.isEmpty(item.getString("version"))) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“版本”。",
                    "ActivitySchemeSaveValidator_9", "hrmp-hrcs-opplugin", new Object[0]));
        }
    }

    private void validateEntry(ExtendedDataEntity dataEntity, DynamicObject item) {
        DynamicObjectCollection entries = item.getDynamicObjectCollection("actschemeentry");
        // With no entries there is nothing further to check, so a single message is added and the
        // per-entry checks are skipped.
        if (entries.isEmpty()) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("该业务对象没有活动信息，请选择有活动的业务对象。", "ActivitySchemeSaveValidator_10", "hrmp-hrcs-opplugin", new Object[0]));
            return;
        }
        entries.forEach(entry -> {
            // Each entry is expected to hold an activity reference; its name is inserted into
            // every message for that entry.
            String activityName = entry.getDynamicObject("activity").getString("name");
            DynamicObjectCollection actinfoes = entry.getDynamicObjectCollection("actinfo");
            // Only the first actinfo row is checked, so each entry needs at least one such row.
            DynamicObject actInfo = actinfoes.get(0);
            // The four task fields are checked independently, so an entry missing all of them
            // yields four messages, each naming the activity.
            if (HRStringUtils.isEmpty(actInfo.getString("taskcreatetype"))) {
                this.addErrorMessage(dataEntity, String.format(Locale.ROOT, ResManager.loadKDString("请填写活动“%1s”中的“任务创建方式”。", "ActivitySchemeSaveValidator_11", "hrmp-hrcs-opplugin", new Object[0]), activityName));
            }
            if (HRStringUtils.isEmpty(actInfo.getString("tasktheme"))) {
                this.addErrorMessage(dataEntity, String.format(Locale.ROOT, ResManager.loadKDString("请填写活动“%1s”中的“任务主题”。", "ActivitySchemeSaveValidator_12", "hrmp-hrcs-opplugin", new Object[0]), activityName));
            }
            if (HRStringUtils.isEmpty(actInfo.getString("taskassignmenttype"))) {
                this.addErrorMessage(dataEntity, String.format(Locale.ROOT, ResManager.loadKDString("请填写活动“%1s”中的“任务分配方式”。", "ActivitySchemeSaveValidator_13", "hrmp-hrcs-opplugin", new Object[0]), activityName));
            }
            if (HRStringUtils.isEmpty(actInfo.getString("flowparam"))) {
                this.addErrorMessage(dataEntity, String.format(Locale.ROOT, ResManager.loadKDString("请填写活动“%1s”中的“流程流转参数”。", "ActivitySchemeSaveValidator_14", "hrmp-hrcs-opplugin", new Object[0]), activityName));
            }
        });
    }
}
