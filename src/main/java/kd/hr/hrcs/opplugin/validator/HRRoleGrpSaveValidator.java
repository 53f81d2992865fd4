/*
 * Blocks saving a role group whose name is already used by another record in perm_rolegroup. For
 * each entity on save, canSave queries one id with the same name, and checkUnique compares primary
 * keys, reporting the group's number when they differ.
 */
package kd.hr.hrcs.opplugin.validator;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class HRRoleGrpSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] datas = this.getDataEntities();
        String operationKey = this.getOperateKey();
        if (HRStringUtils.equals(operationKey, "save")) {
            this.canSave(datas);
        }


    }

    private void canSave(ExtendedDataEntity[] datas) {
        for (ExtendedDataEntity dataEntity:datas){
            DynamicObject roleGrp=dataEntity.getDataEntity();
            //判断名称
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("perm_rolegroup");
            //用名称作为条件去查找对应的数据
            String roleGrpName=roleGrp.getString("name");
            QFilter []filters={new QFilter("name", "=",roleGrpName)};
            DynamicObject roleGrpDyc = serviceHelper.queryOne("id",filters);
            this.checkUnique(dataEntity, roleGrp, roleGrpDyc);
        }
    }

    /**
     * 判断数据在数据库中唯一
     * @param dataEntity
     * @param roleGrp
     * @param roleGrpDyc
     */
    private void checkUnique(ExtendedDataEntity dataEntity,DynamicObject roleGrp,DynamicObject roleGrpDyc) {
        // No match means the name is free, and a match with the same key is the record being
        // edited. Example: saving id 100 named HR while id 200 already has HR gives different
        // keys, so an error is added; re-saving id 100 finds itself and passes. Keys are compared
        // as strings.
        if (roleGrpDyc != null) {
            String dycId=roleGrpDyc.getPkValue().toString();
            String roleGrpId=roleGrp.getPkValue().toString();
            if (!HRStringUtils.equals(dycId,roleGrpId)){
                String number=roleGrp.getString("number");
                String msg = String.format(Locale.ROOT,ResManager.loadKDString("%s：名称已存在，请修改。", "HRRoleGrpSaveValidator_0","hrmp-hrcs-opplugin"),number);
                this.addErrorMessage(dataEntity, msg);
            }
        }
    }
}
