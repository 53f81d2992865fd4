/*
 * Answers whether an event group already holds data, which decides whether group, registration and
 * app default settings may still be changed or deleted. A group record points through its
 * evententity field to a relation entity, and hasData looks up that entity's number and asks
 * whether it has matching records. The public checks narrow that question: by one business entity
 * in FIELD_BIZ_ENTITY, by every entity of one app through bizentity.bizappid, or, in
 * hasEntityData, to the app's default group instead of the given one. samePk is shared with the
 * services that compare stored and edited references.
 */
package kd.hr.hrcs.bussiness.domain.repository.hismodel;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.service.hismodel.model.constant.HisSystemConstants;

/**
 * Reads whether event groups hold data: the records of a group's relation entity (its evententity).
 */
public class EventEntityRepository implements HisSystemConstants {

    /**
     * 事务组中是否已存在数据
     */
    public static boolean checkHasData(Long groupId) {
        return hasData(groupId);
    }

    /**
     * 该实体在事务组中是否已存在数据
     */
    public static boolean checkDelete(DynamicObject entity, DynamicObject group) {
        // A missing entity or group answers false without any query.
        if (entity == null || group == null) {
            return false;
        }
        return hasData(group.getPkValue(), new QFilter(FIELD_BIZ_ENTITY, "=", entity.getPkValue()));
    }

    /**
     * 该实体在所属应用的默认使用事务组（非当前事务组）中是否已存在数据
     */
    public static boolean hasEntityData(DynamicObject entity, DynamicObject group) {
        // entity is read before any null check, so callers must pass one; the default record is
        // found through the app of the entity, not through group.
        DynamicObject appDefault = new HRBaseServiceHelper(ENTITY_APP_DEFAULT_EVENT)
                .queryOne(new QFilter[] {new QFilter("actionapp", "=", entity.getString("bizappid.id"))});
        DynamicObject defaultGroup = appDefault == null ? null : appDefault.getDynamicObject("evententity");
        // Since && binds first, this is false when there is no default group, or when a group is
        // given and it is the default group itself; with group null the default group is still
        // checked.
        if (defaultGroup == null || group != null && samePk(defaultGroup, group)) {
            return false;
        }
        return checkDelete(entity, defaultGroup);
    }

    /**
     * 该应用下的实体在事务组中是否已存在数据
     */
    public static boolean hasAppData(DynamicObject app, DynamicObject group) {
        if (app == null || group == null) {
            return false;
        }
        return hasData(group.getPkValue(), new QFilter(FIELD_BIZ_ENTITY + ".bizappid", "=", app.getPkValue()));
    }

    /**
     * Two references name the same record.
     */
    public static boolean samePk(DynamicObject a, DynamicObject b) {
        // Compares the string forms, so a Long 5 and a String "5" match, two nulls match, and one
        // null against a value does not.
        Object pkA = a == null ? null : a.getPkValue();
        Object pkB = b == null ? null : b.getPkValue();
        return Objects.equals(pkA == null ? null : pkA.toString(), pkB == null ? null : pkB.toString());
    }

    // The stored group's relation entity has records on which the filters hold.
    private static boolean hasData(Object groupId, QFilter... filters) {
        // Only the evententity field of the group is loaded; groupId is the primary key of the
        // group record.
        DynamicObject group = new HRBaseServiceHelper(ENTITY_EVENT_GROUP).queryOne("evententity", groupId);
        String relationEntity = group == null ? null : group.getString("evententity.number");
        // No stored group, or a group without a relation entity number, means no data.
        if (relationEntity == null || relationEntity.isEmpty()) {
            return false;
        }
        // The filters go to the relation entity itself, not to the group entity.
        return new HRBaseServiceHelper(relationEntity).isExists(filters);
    }
}
