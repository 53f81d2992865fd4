/*
 * Checks for the app default event group record, keyed by the app in actionapp. checkRepeat finds
 * another record for the same app, while checkModify and checkDelete ask
 * EventEntityRepository.hasAppData whether any entity of the app has data in a group. For modify,
 * the group stored in the database is checked, not the one being edited. One shared instance holds
 * one helper for the app default entity.
 */
package kd.hr.hrcs.bussiness.domain.service.impl;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.domain.repository.hismodel.EventEntityRepository;
import kd.hr.hrcs.bussiness.service.hismodel.model.constant.HisSystemConstants;

/**
 * Checks of the application's default event group.
 */
public class HisAppDefultEventService implements HisSystemConstants {

    private static final HisAppDefultEventService INSTANCE = new HisAppDefultEventService();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_APP_DEFAULT_EVENT);

    public static HisAppDefultEventService getInstance() {
        return INSTANCE;
    }

    /**
     * 该应用是否已有其他默认使用事务组
     */
    public boolean checkRepeat(Long id, DynamicObject app) {
        // True when some stored record for the app has a different id; with stored ids {7}, id 7
        // gives false and id 0 gives true.
        return Arrays.stream(helper.query("id", appFilter(app))).anyMatch(record -> record.getLong("id") != id);
    }

    /**
     * 修改时，该应用下的实体在其已保存的默认使用事务组中是否已存在数据
     */
    public boolean checkModify(boolean fromDatabase, DynamicObject app) {
        // A record not yet loaded from the database has nothing stored to compare, so it passes.
        if (!fromDatabase) {
            return false;
        }
        DynamicObject stored = helper.queryOne("evententity", appFilter(app));
        // The stored group is checked, and a missing stored record or group gives false.
        return stored != null && EventEntityRepository.hasAppData(app, stored.getDynamicObject("evententity"));
    }

    /**
     * 该应用下的实体在事务组中已存在数据时返回提示，否则返回空串
     */
    public String checkDelete(DynamicObject app, DynamicObject group) {
        // hasAppData is false for a null app or group, so those cases return the empty string.
        if (EventEntityRepository.hasAppData(app, group)) {
            return ResManager.loadKDString("删除失败，该应用下的实体在事务组中已存在数据。", "HisAppDefultEventService_0", "hrmp-hrcs-opplugin");
        }
        return "";
    }

    /**
     * app must be non-null, since its primary key is read here.
     */
    private static QFilter[] appFilter(DynamicObject app) {
        return new QFilter[] {new QFilter("actionapp", "=", app.getPkValue())};
    }
}
