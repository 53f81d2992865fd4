/*
 * Validates entity registrations for the history model on save and delete, splitting lookups
 * between HisEntityService and the static methods of EventEntityRepository. validate dispatches on
 * the operation key. Delete rejects an entity that already has data in the chosen event group.
 * Save first requires the entity, then checks for a duplicate configuration. After that, a stored
 * record gets the service's modify check, and a new one is checked for data already in its
 * application's default event group. Other operation keys add no messages.
 */
package kd.hr.hrcs.opplugin.web.hismodel.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.repository.hismodel.EventEntityRepository;
import kd.hr.hrcs.bussiness.domain.service.impl.HisEntityService;

@ExcludeFromJacocoGeneratedReport
public class HisEntityRegValidator extends AbstractValidator {


    /**
     * Singleton instance used for the duplicate and modify checks; the delete check and the
     * new-record data check call EventEntityRepository directly instead.
     */
    private final HisEntityService service = HisEntityService.getInstance();

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = getDataEntities();
        String operateKey = this.getOperateKey();

        switch (operateKey) {
            case "save":
                for (ExtendedDataEntity dataEntity : dataEntities) {

                    checkMustInput(dataEntity);
                }
                break;
            case "delete":
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    checkDeleteInput(dataEntity);
                }
                break;
        }

    }

    /**
     * 如果该实体在事务组中存在数据，则不能删除
     */
    private void checkDeleteInput(ExtendedDataEntity dataEntity) {

        DynamicObject dy = dataEntity.getDataEntity();

        DynamicObject entity = dy.getDynamicObject("entity");
        DynamicObject evententity = dy.getDynamicObject("evententity");

        // A true result means this entity already has data in the event group, which blocks the
        // delete.
        boolean checkDelete = EventEntityRepository.checkDelete(entity,evententity);

        if (checkDelete){
            this.addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("删除失败，该实体在事务组中已存在数据。", "HisEntityRegValidator_0", "hrmp-hrcs-opplugin",
                            new Object[0]));
        }

    }

    /**
     *  校验必填、重复及数据冲突
     */
    private void checkMustInput(ExtendedDataEntity dataEntity) {

        DynamicObject dy = dataEntity.getDataEntity();
        Long id = dy.getLong("id");
        DynamicObject entity = dy.getDynamicObject("entity");
        String effectdataversion = dy.getString("effectdataversion");
        DynamicObject evententity = dy.getDynamicObject("evententity");
        // This flag picks the branch further down: true when editing a stored record, false for a
        // new one.
        boolean fromDatabase = dy.getDataEntityState().getFromDatabase();
        // 校验必填项
        if (ObjectUtils.isEmpty(entity)){
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写必填项。", "HisEntityRegValidator_1", "hrmp-hrcs-opplugin",
                    new Object[0]));
            // Only the entity is required here; when it is missing, the remaining checks are
            // skipped because each of them needs it.
            return;
        }

        // 判断重复
        boolean repeat = service.checkRepeat(id,entity);

        // The duplicate error does not end validation, so a duplicate record can also receive the
        // modify or data error below.
        if (repeat){
            this.addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("该实体的配置已存在。", "HisEntityRegValidator_2", "hrmp-hrcs-opplugin",
                            new Object[0]));
        }

        if (fromDatabase){
            // 修改
            String msg = service.checkModify(id,entity,effectdataversion,evententity);

            // The service returns the error text itself; an empty result means the edit is
            // allowed.
            if (HRStringUtils.isNotEmpty(msg)){
                this.addFatalErrorMessage(dataEntity,msg);
            }
        }else {
            // 新增
            boolean hasData = EventEntityRepository.hasEntityData(entity,evententity);

            if (hasData){
                this.addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("该实体已在所属应用的默认使用事务组中存在数据，不允许设置其他事务组。", "HisEntityRegValidator_3", "hrmp-hrcs-opplugin",
                                new Object[0]));
            }

        }

    }


}
