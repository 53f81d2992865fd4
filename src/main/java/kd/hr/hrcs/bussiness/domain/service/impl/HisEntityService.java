/*
 * Checks for an entity registration record. checkRepeat looks for another registration of the same
 * entity. checkModify loads the stored registration and rejects a change of entity, effective data
 * version or event group only when the original entity already has data in the original group,
 * through EventEntityRepository.
 */
package kd.hr.hrcs.bussiness.domain.service.impl;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.repository.hismodel.EventEntityRepository;
import kd.hr.hrcs.bussiness.service.hismodel.model.constant.HisSystemConstants;

/**
 * Checks of the entity registration.
 */
public class HisEntityService implements HisSystemConstants {

    private static final HisEntityService INSTANCE = new HisEntityService();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_REG);

    public static HisEntityService getInstance() {
        return INSTANCE;
    }

    /**
     * 该实体是否已有其他注册
     */
    public boolean checkRepeat(Long id, DynamicObject entity) {
        // Same rule as the app default check: any registration of this entity with another id
        // counts, so a new record with an unused id is blocked by any existing one.
        return Arrays.stream(helper.query("id", new QFilter[] {new QFilter("entity", "=", entity.getPkValue())}))
                .anyMatch(reg -> reg.getLong("id") != id);
    }

    /**
     * 修改了实体、生效数据版本或事务组，且原实体在原事务组中已存在数据时返回提示，否则返回空串
     */
    public String checkModify(Long id, DynamicObject entity, String effectdataversion, DynamicObject group) {
        DynamicObject stored = helper.queryOne("entity,effectdataversion,evententity", id);
        // A registration not yet stored has nothing to protect.
        if (stored == null) {
            return "";
        }
        DynamicObject storedEntity = stored.getDynamicObject("entity");
        DynamicObject storedGroup = stored.getDynamicObject("evententity");
        // samePk treats two empty references as equal, so leaving an empty group empty is no
        // change.
        boolean changed = !EventEntityRepository.samePk(storedEntity, entity)
                || !HRStringUtils.equals(stored.getString("effectdataversion"), effectdataversion)
                || !EventEntityRepository.samePk(storedGroup, group);
        // The stored entity and group are checked, because the data was written under the old
        // settings; with nothing changed no data query runs.
        if (changed && EventEntityRepository.checkDelete(storedEntity, storedGroup)) {
            return ResManager.loadKDString("修改失败，该实体在事务组中已存在数据。", "HisEntityService_0", "hrmp-hrcs-opplugin");
        }
        return "";
    }
}
