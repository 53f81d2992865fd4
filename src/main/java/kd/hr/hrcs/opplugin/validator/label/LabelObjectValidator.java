/*
 * Checks label object rows before save, enable and disable, and picks the check by the operation
 * key after the base validator has run. Other operations get only the base checks. Save passes
 * each row's condition text to the label service and reports every message it returns. Enable and
 * disable read publishstatus, treating "1" as enabled and "0" as disabled, and enable also
 * requires that capability configuration is finished.
 */
package kd.hr.hrcs.opplugin.validator.label;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hrcs.bussiness.service.label.LabelService;
import kd.hr.hrcs.bussiness.servicehelper.label.HRLabelObjectConfigServiceHelper;

public class LabelObjectValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        String operateKey = getOperateKey();
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        switch (operateKey) {
            case "enablestatus":
                validateEnable(dataEntities);
                break;
            case "disablestatus":
                validateDisable(dataEntities);
                break;
            case "save":
                validateSave(dataEntities);
                break;
            default:
                break;
        }
    }

    /**
     * 保存时校验条件
     */
    private void validateSave(ExtendedDataEntity[] dataEntities) {
        LabelService labelService = new LabelService();
        for (ExtendedDataEntity entity : dataEntities) {
            String condition = entity.getDataEntity().getString("condition");
            // An empty or null result means the condition passed. Each returned string becomes its
            // own error on the row.
            List<String> errorInfoList = labelService.validateCondition(condition);
            if (!CollectionUtils.isEmpty(errorInfoList)){
                for (String msg: errorInfoList) {
                    this.addErrorMessage(entity, msg);
                }
            }
        }
    }

    /**
     * 启用前校验
     */
    private void validateEnable(ExtendedDataEntity[] dataEntities) {
        Map<Long, ExtendedDataEntity> dataEntityMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        String enableErrMsg = ResManager.loadKDString("数据已可用。","LabelObjectValidator_1","hrmp-hrcs-opplugin",new Object[0]);
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject dyn = entity.getDataEntity();
            // Rows that are already enabled are reported here and left out of the map, so the
            // configuration lookup below covers only rows that could still be enabled.
            if ("1".equals(dyn.getString("publishstatus"))) {
                this.addErrorMessage(entity, enableErrMsg);
            }else {
                // Keyed by id so configuration results can be matched back to their rows. If two
                // rows share an id, the later row replaces the earlier one.
                dataEntityMap.put(dyn.getLong("id"), entity);
            }
        }
        // Looks up all remaining ids in one batch. Example: rows with ids 7 and 8 and
        // publishstatus "0" both go into the map. If the result is {7=true, 8=false}, only row 8
        // gets the configuration error.
        Map<Long, Boolean> statusMap = HRLabelObjectConfigServiceHelper.getLabelObjectConfigStatus(Lists.newArrayList(dataEntityMap.keySet()));
        String errMsg = ResManager.loadKDString("尚未完成能力配置，无法启用。","LabelObjectValidator_0","hrmp-hrcs-opplugin",new Object[0]);
        statusMap.forEach((key,value)->{
            if (!value){
                ExtendedDataEntity extendedDataEntity = dataEntityMap.get(key);
                this.addErrorMessage(extendedDataEntity, errMsg);
            }
        });
    }

    /**
     * 禁用前校验
     */
    private void validateDisable(ExtendedDataEntity[] dataEntities) {
        String errMsg = ResManager.loadKDString("数据已禁用。","LabelObjectValidator_2","hrmp-hrcs-opplugin",new Object[0]);
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject dyn = entity.getDataEntity();
            if ("0".equals(dyn.getString("publishstatus"))) {
                this.addErrorMessage(entity ,errMsg);
            }
        }
    }
}
