/*
 * Validates that, on save, each prompt record's business object belongs to its chosen app and that
 * app belongs to its chosen cloud, adding an error to the record for each mismatch. validate
 * checks the operation key and passes every entity to validateAppAndCloud, which reads the three
 * references and compares their ids.
 */
package kd.hr.hrcs.opplugin.web.validator;

import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 提示管理保存操作校验器
 *
 */
public class PromptSaveValidator extends HRDataBaseValidator {

  @Override
  public void validate() {
    ExtendedDataEntity[] datas = this.getDataEntities();
    String operationKey = this.getOperateKey();
    // Any other operation key adds no errors here.
    if ("save".equals(operationKey)) {
      validateAppAndCloud(datas);
    }
  }

  /**
   * 校验应用和云的对应关系
   *
   * @param datas 操作数据
   */
  private void validateAppAndCloud(ExtendedDataEntity[] datas) {
    // Both checks run independently for each record, so one record can collect two errors.
    for (ExtendedDataEntity extendedDataEntity : datas) {
      DynamicObject prompt = extendedDataEntity.getDataEntity();
      DynamicObject buDy = prompt.getDynamicObject("businessobject");

      DynamicObject appDy = prompt.getDynamicObject("app");

      DynamicObject cloudDy = prompt.getDynamicObject("cloud");

      // 校验业务对象与应用对应关系
      Optional.ofNullable(buDy).ifPresent(dy -> {
        // A missing app compares as null, so a business object whose app id is set fails when no
        // app is chosen; with no business object this check is skipped.
        if (!Objects.equals(dy.getString("bizappid.id"), Objects.nonNull(appDy) ? appDy.getPkValue() : null)) {
          this.addErrorMessage(
              extendedDataEntity,
              ResManager.loadKDString(
                  "当前业务对象与应用不匹配。",
                  "PromptSaveValidator_8", "hrmp-hrcs-opplugin",
                  new Object[0]));
        }
      });

      // 校验应用与云对应关系
      Optional.ofNullable(appDy).ifPresent(dy -> {
        // With no app chosen the cloud check is skipped; a missing cloud compares as null.
        if (!Objects.equals(dy.getString("bizcloud.id"), Objects.nonNull(cloudDy) ? cloudDy.getPkValue() : null)) {
          this.addErrorMessage(
              extendedDataEntity,
              ResManager.loadKDString(
                  "当前应用与云不匹配。",
                  "PromptSaveValidator_9", "hrmp-hrcs-opplugin",
                  new Object[0]));
        }
      });
    }
  }

}
