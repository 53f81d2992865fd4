/*
 * Blocks deletion of function categories that still have functions under them. On the delete
 * operation, validate gathers the primary keys of every entity being deleted and runs one query on
 * hrcs_function for rows whose group.id is among those keys. It then hands the resulting set of
 * group ids to checkDelete, which adds an error to each entity whose own key is in that set. Other
 * operation keys get only the base validation.
 */
package kd.hr.hrcs.opplugin.validator.function;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

@ExcludeFromJacocoGeneratedReport
public class FunctionTypeValidator extends HRDataBaseValidator {
    private static final HRBaseServiceHelper FUNCTION_HELPER = new HRBaseServiceHelper("hrcs_function");

    @Override
    public void validate() {
        super.validate();
        String operateKey = getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if("delete".equals(operateKey)) {
            Object[] ids = Stream.of(dataEntities).map(ExtendedDataEntity::getDataEntity).map(DataEntityBase::getPkValue).toArray();
            DynamicObject[] functionIds = FUNCTION_HELPER.queryOriginalArray("id,group.id", new QFilter[]{new QFilter("group.id", "in", ids)});
            Set<Long> typeIds = Stream.of(functionIds).map(dy->dy.getLong("group.id")).collect(Collectors.toSet());
            for (ExtendedDataEntity dataEntity : dataEntities) {
                checkDelete(dataEntity,typeIds);
            }
        }
    }

    private void checkDelete(ExtendedDataEntity dataEntity,Set<Long> typeIds) {
        DynamicObject dy = dataEntity.getDataEntity();
        // The primary key is cast to Long so it can be matched against the Long group ids
        // collected from the query.
        Long id = (Long) dy.getPkValue();
        if(typeIds.contains(id)){
            addErrorMessage(dataEntity, ResManager.loadKDString("该分类下存在未删除的函数配置，不允许删除该分类。","FunctionTypeValidator_0","hrmp-hrcs-opplugin",new Object[0]));
        }
    }
}
