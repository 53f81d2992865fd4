/*
 * Validates event-group registrations on save and delete through HisEventEntityService and
 * EventEntityRepository. On delete, a reference message from the service and existing group data
 * are checked independently, so both can be reported for the same record. On save, the name,
 * number and three entity fields are checked first. Only when they are complete do the modify,
 * same-application and duplicate checks run, each adding its own errors without stopping the
 * others. Other operation keys add no messages.
 */
package kd.hr.hrcs.opplugin.web.hismodel.validate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.repository.hismodel.EventEntityRepository;
import kd.hr.hrcs.bussiness.domain.service.impl.HisEventEntityService;
import kd.hr.hrcs.bussiness.service.hismodel.model.constant.HisSystemConstants;

public class HisEventEntityRegValidator extends AbstractValidator implements HisSystemConstants {

    /**
     * Singleton obtained once per validator; it answers the required-field, modify, application,
     * duplicate and reference questions.
     */
    private final HisEventEntityService service = HisEventEntityService.getInstance();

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

    // 如果在其他单据中存在引用则不能删除
    // 如果数据库中有数据则不能删除
    private void checkDeleteInput(ExtendedDataEntity dataEntity) {

        DynamicObject dy = dataEntity.getDataEntity();
        Long id = dy.getLong("id");
        String name = dy.getString("name");

        // The service returns the reference text to show, or an empty result when nothing blocks
        // the delete.
        String isRef = service.checkIsRef(id, name);

        if (HRStringUtils.isNotEmpty(isRef)) {
            this.addFatalErrorMessage(dataEntity, isRef);
        }

        // This runs even after a reference error was added, so one delete can report two reasons.
        boolean hasData = EventEntityRepository.checkHasData(id);

        if (hasData) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("删除失败，该事务组中已存在数据。", "HisEventEntityRegValidator_0", "hrmp-hrcs-opplugin",
                    new Object[0]));
        }

    }

    // 校验必填项及事务组配置
    private void checkMustInput(ExtendedDataEntity dataEntity) {

        DynamicObject dy = dataEntity.getDataEntity();

        Long id = dy.getLong("id");
        DynamicObject busevententity = dy.getDynamicObject("busevententity");
        DynamicObject evententity = dy.getDynamicObject("evententity");
        DynamicObject hisevententity = dy.getDynamicObject("hisevententity");
        boolean fromDatabase = dy.getDataEntityState().getFromDatabase();

        // 校验是否填写了编号，名称，事务及明细，历史事务及明细
        boolean mustFill = service.checkMustFill(dy.getString("name"),dy.getString("number"),busevententity,evententity,hisevententity);

        if (mustFill) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写必填项。", "HisEventEntityRegValidator_1", "hrmp-hrcs-opplugin",
                    new Object[0]));
            return;
        }

        // 如果是修改，校验该事务组中是否已存在数据
        boolean checkModify = service.checkModify(fromDatabase, busevententity, evententity, hisevententity,id);

        if (checkModify){
            this.addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("修改失败，该事务组中已存在数据。", "HisEventEntityRegValidator_2", "hrmp-hrcs-opplugin",
                            new Object[0]));
        }

        // 校验所选实体是否属于同一应用
        boolean sameBizApp = service.checkBizApp(busevententity, evententity, hisevententity);

        if (!sameBizApp){
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("事务实体、业务事务关系实体、历史版本事务关系实体中所选实体必须属于同一应用。", "HisEventEntityRegValidator_3", "hrmp-hrcs-opplugin",
                    new Object[0]));
        }

        // 校验是否存在相同的事务组
        List<String> errorMsg = service.checkRepeat(id,busevententity,evententity,hisevententity);

        for (String msg : errorMsg) {
            this.addFatalErrorMessage(dataEntity,msg);
        }

    }


}
