/*
 * Validates the default event groups of applications on save and delete, passing the lookups to
 * the shared HisAppDefultEventService instance. validate routes each entity by operation key. On
 * save, both the application and the event entity must be filled; only then does it ask the
 * service about a duplicate default for that application and about an edit once the application's
 * entities hold data. On delete, the application and event entity go to the service, and any
 * message it returns is reported. Other operation keys add no messages.
 */
package kd.hr.hrcs.opplugin.web.hismodel.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hrcs.bussiness.domain.service.impl.HisAppDefultEventService;
import kd.hr.hrcs.bussiness.service.hismodel.model.constant.HisSystemConstants;

import org.apache.commons.lang3.StringUtils;

public class HisAppDefaultEventValidator extends AbstractValidator implements HisSystemConstants {


    /**
     * Obtained once per validator from getInstance; both checks in this class go through it.
     */
    private final HisAppDefultEventService service = HisAppDefultEventService.getInstance();

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = getDataEntities();
        String operateKey = this.getOperateKey();
        switch (operateKey){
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
     * 校验应用默认事务组是否允许删除
     */
    private void checkDeleteInput(ExtendedDataEntity dataEntity) {

        DynamicObject dy = dataEntity.getDataEntity();

        DynamicObject eventEntity = dy.getDynamicObject("evententity");
        DynamicObject actionApp = dy.getDynamicObject("actionapp");

        String msg = service.checkDelete(actionApp,eventEntity);

        // An empty message from the service means the delete is allowed; any other text is shown
        // as the error as it is.
        if (StringUtils.isNotEmpty(msg)){
            this.addFatalErrorMessage(dataEntity,msg);
        }

    }

    /**
     * 校验必填项、当前应用是否已存在默认事务组，以及修改时该应用下的实体是否已存在数据
     */
    private void checkMustInput(ExtendedDataEntity dataEntity) {
        DynamicObject dy = dataEntity.getDataEntity();
        Long id = dy.getLong("id");
        DynamicObject actionApp = dy.getDynamicObject("actionapp");
        // Loaded-from-database state tells an edit from a new record; it is handed to checkModify
        // below.
        boolean fromDatabase = dy.getDataEntityState().getFromDatabase();

        if (ObjectUtils.isEmpty(actionApp) || ObjectUtils.isEmpty(dy.getDynamicObject("evententity"))){
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写必填项。", "HisAppDefaultEventValidator_0", "hrmp-hrcs-opplugin",
                    new Object[0]));
            // Returning here keeps the duplicate and modify lookups from running without an
            // application.
            return;
        }

        boolean repeat = service.checkRepeat(id,actionApp);

        // No return follows this error, so one record can collect both the duplicate error and the
        // modify error.
        if (repeat){
            this.addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("该应用下已存在默认使用事务组。", "HisAppDefaultEventValidator_1", "hrmp-hrcs-opplugin",
                            new Object[0]));
        }
        // 修改时校验该应用下的实体是否已存在数据
        boolean modify = service.checkModify(fromDatabase,actionApp);

        if (modify){
            this.addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("修改失败，该应用下的实体已存在数据。", "HisAppDefaultEventValidator_2", "hrmp-hrcs-opplugin",
                            new Object[0]));
        }

    }


}
