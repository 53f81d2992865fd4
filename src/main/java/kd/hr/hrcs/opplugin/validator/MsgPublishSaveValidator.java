/*
 * Checks message-publishing records per operation: pubmsg, delete, stoppub and save each have
 * their own rule, and any other key passes unchecked. The rules read pubstatus, where the messages
 * treat N as pending, P as published and S as stopped. Every failure is raised with
 * addFatalErrorMessage, and each method walks the whole batch, adding one message per failing
 * entity.
 */
package kd.hr.hrcs.opplugin.validator;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

import org.apache.commons.lang3.StringUtils;

public class MsgPublishSaveValidator extends HRDataBaseValidator {

    /**
     * Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
     */
    private static final Pattern CHINESE_WORD_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final String PUB_STATUS = "pubstatus";

    @Override
    public void validate() {
        ExtendedDataEntity[] data = this.getDataEntities();
        String operationKey = this.getOperateKey();
        switch (operationKey) {
            case "pubmsg":
                this.validatePubOp(data);
                break;
            case "delete":
                this.validateDeleteStatus(data);
                break;
            case "stoppub":
                this.validatePubStatus(data);
                break;
            case "save":
                // Save applies two independent checks, so one entity can receive both messages.
                for (ExtendedDataEntity dataEntity : data) {
                    DynamicObject dy = dataEntity.getDataEntity();
                    String number = dy.getString("number");
                    if (this.regexNumberContainChan(number)) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("发布编码只能输入英文、数字或特殊字符。", "MsgPublishSaveValidator_0", "hrmp-hrcs-opplugin"));
                    }
                    this.checkPubErNotNull(dataEntity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验发布
     *
     * @param datas
     */
    private void validatePubOp(ExtendedDataEntity[] datas) {
        for (ExtendedDataEntity extendedDataEntity : datas) {
            DynamicObject dy = extendedDataEntity.getDataEntity();
            // Publishing an already published message is refused; N, S or any other status passes
            // here.
            if (StringUtils.equals(dy.getString(PUB_STATUS), "P")) {
                this.addFatalErrorMessage(extendedDataEntity, String.format(Locale.ROOT, ResManager.loadKDString("消息“%1$s”已发布。", "MsgPublishSaveValidator_1", "hrmp-hrcs-opplugin"), dy.getString("name")));
            }
        }
    }


    /**
     * 编码校验，只能是英文、数字和特殊字符
     *
     * @param str
     * @return
     */
    private boolean regexNumberContainChan(String str) {
        // find succeeds on the first such character anywhere in the string, so MSG01 returns false
        // and 消息01 returns true; characters outside that range, such as accented letters, are not
        // caught.
        Matcher matcher = CHINESE_WORD_PATTERN.matcher(str);
        return matcher.find();
    }

    /**
     * 校验启用、停用数据的状态
     *
     * @param data
     */
    private void validatePubStatus(ExtendedDataEntity[] data) {
        for (ExtendedDataEntity dataEntity : data) {
            DynamicObject dy = dataEntity.getDataEntity();
            // Stopping is refused for pending (N) and already stopped (S) records; P or any other
            // status passes.
            if ("N".equals(dy.getString(PUB_STATUS))) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("仅允许停用已发布的数据。", "MsgPublishSaveValidator_2", "hrmp-hrcs-opplugin"));
            } else if ("S".equals(dy.getString(PUB_STATUS))) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("数据已停用，无需再次启用。", "MsgPublishSaveValidator_4", "hrmp-hrcs-opplugin"));
            }

        }


    }

    /**
     * 校验删除数据状态
     */
    private void validateDeleteStatus(ExtendedDataEntity[] datas) {
        for (ExtendedDataEntity dataEntity : datas) {
            DynamicObject dy = dataEntity.getDataEntity();
            // Only pending records can be deleted; a null status also fails, because equals is
            // called on the constant.
            if (!"N".equals(dy.getString(PUB_STATUS))) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("仅允许删除待发布的数据。", "MsgPublishSaveValidator_5", "hrmp-hrcs-opplugin"));
            }
        }

    }

    /**
     * 发布状态不是“待发布”，发布人必填
     *
     * @param dataEntity
     */
    private void checkPubErNotNull(ExtendedDataEntity dataEntity) {
        DynamicObject dy = dataEntity.getDataEntity();
        // A publisher is required once the status is anything but pending, including null; a
        // pending record may be saved without one.
        if (!"N".equals(dy.getString(PUB_STATUS))
                && Objects.isNull(dy.get("puber"))) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("消息发布状态不是待发布时，“发布人”字段必须填写。", "MsgPublishSaveValidator_6", "hrmp-hrcs-opplugin"));
        }
    }
}
