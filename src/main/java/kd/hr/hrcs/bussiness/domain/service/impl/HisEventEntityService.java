/*
 * Checks for an event group, which names three entities in the roles busevententity, evententity
 * and hisevententity. ROLES, the entities array built from the arguments and the repeat messages
 * share one index order, so each role pairs with its argument and message. Delete is blocked when
 * an app default or a registration refers to the group. Modify is blocked when a role changed and
 * the group already has data. Save checks required fields, one app for all three entities, and
 * reuse of an entity in the same role by another group.
 */
package kd.hr.hrcs.bussiness.domain.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.repository.hismodel.EventEntityRepository;
import kd.hr.hrcs.bussiness.service.hismodel.model.constant.HisSystemConstants;

/**
 * Checks of the event group.
 */
public class HisEventEntityService implements HisSystemConstants {

    private static final HisEventEntityService INSTANCE = new HisEventEntityService();

    // The three entities of a group, in the order the callers pass them.
    private static final String[] ROLES = {"busevententity", "evententity", "hisevententity"};

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_EVENT_GROUP);

    public static HisEventEntityService getInstance() {
        return INSTANCE;
    }

    /**
     * 事务组被应用默认使用事务组或实体注册引用时返回提示，否则返回空串
     */
    public String checkIsRef(Long id, String name) {
        // App default records and registrations both refer to the group through a field named
        // evententity, so one filter array serves both.
        QFilter[] filters = {new QFilter("evententity", "=", id)};
        // The registration query runs only when no app default refers to the group; name fills the
        // %s of the message.
        if (new HRBaseServiceHelper(ENTITY_APP_DEFAULT_EVENT).isExists(filters)
                || new HRBaseServiceHelper(ENTITY_REG).isExists(filters)) {
            return ResManager.loadKDString("删除失败，事务组“%s”已被引用。", "HisEventEntityService_0", "hrmp-hrcs-opplugin", name);
        }
        return "";
    }

    /**
     * 名称、编号或三个实体之一未填写
     */
    public boolean checkMustFill(String name, String number, DynamicObject bus, DynamicObject event, DynamicObject his) {
        // True means a failure: any one of the five values missing is enough.
        return HRStringUtils.isEmpty(name) || HRStringUtils.isEmpty(number)
                || ObjectUtils.isEmpty(bus) || ObjectUtils.isEmpty(event) || ObjectUtils.isEmpty(his);
    }

    /**
     * 修改了已保存事务组的实体，且该事务组中已存在数据
     */
    public boolean checkModify(boolean fromDatabase, DynamicObject bus, DynamicObject event, DynamicObject his, Long id) {
        if (!fromDatabase) {
            return false;
        }
        // Loads the three stored roles in one query, as
        // "busevententity,evententity,hisevententity".
        DynamicObject stored = helper.queryOne(String.join(",", ROLES), id);
        if (stored == null) {
            return false;
        }
        DynamicObject[] entities = {bus, event, his};
        for (int i = 0; i < ROLES.length; i++) {
            // The first role whose stored and edited references differ decides the result, so the
            // later roles are not compared.
            if (!EventEntityRepository.samePk(stored.getDynamicObject(ROLES[i]), entities[i])) {
                // Data is looked up through the stored group, so its stored relation entity is the
                // one checked.
                return EventEntityRepository.checkHasData(id);
            }
        }
        // All three unchanged: no data query.
        return false;
    }

    /**
     * 三个实体属于同一应用
     */
    public boolean checkBizApp(DynamicObject bus, DynamicObject event, DynamicObject his) {
        // All three entities must be non-null; apps are compared by id string, and three missing
        // app ids also count as one app.
        String app = bus.getString("bizappid.id");
        return Objects.equals(app, event.getString("bizappid.id")) && Objects.equals(app, his.getString("bizappid.id"));
    }

    /**
     * 每个实体已被其他事务组以相同角色使用时，各返回一条提示
     */
    public List<String> checkRepeat(Long id, DynamicObject bus, DynamicObject event, DynamicObject his) {
        // Indexed as ROLES: busevententity, evententity, hisevententity.
        String[] messages = {
            ResManager.loadKDString("事务实体已在事务组“%s”中使用。", "HisEventEntityService_1", "hrmp-hrcs-opplugin"),
            ResManager.loadKDString("业务事务关系实体已在事务组“%s”中使用。", "HisEventEntityService_2", "hrmp-hrcs-opplugin"),
            ResManager.loadKDString("历史版本事务关系实体已在事务组“%s”中使用。", "HisEventEntityService_3", "hrmp-hrcs-opplugin")
        };
        DynamicObject[] entities = {bus, event, his};
        List<String> result = new ArrayList<>();
        for (int i = 0; i < ROLES.length; i++) {
            // For each role, finds the groups that use this entity in that same role; an entity
            // used by another group in a different role is not reported.
            for (DynamicObject group : helper.query("name", new QFilter[] {new QFilter(ROLES[i], "=", entities[i].getPkValue())})) {
                // The group being saved is skipped, and the first other group ends the loop, so
                // each role adds at most one message. If the event entity is used by this group 3
                // and by group 8 named X, one message names X.
                if (group.getLong("id") != id) {
                    result.add(String.format(messages[i], group.getString("name")));
                    break;
                }
            }
        }
        return result;
    }
}
