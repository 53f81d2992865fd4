/*
 * Reads activity scheme records by number, or by number and version, with a default field list
 * when the caller names none.
 */
package kd.hr.hrcs.bussiness.servicehelper.activity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 活动方案查询
 */
public class ActivitySchemeServiceHelper {

    private static final String ENTITY_SCHEME_NAME = "hrcs_activityscheme";

    /**
     * Fields read when the caller gives no field list.
     */
    private static final String DEFAULT_PROPERTIES = "id,number,version";

    /**
     * 按编码查询方案（任一版本），没有时返回null
     */
    public static DynamicObject getByNumber(String number) {
        return new HRBaseServiceHelper(ENTITY_SCHEME_NAME).queryOne(DEFAULT_PROPERTIES,
                new QFilter[]{new QFilter("number", "=", number)});
    }

    /**
     * 按编码和版本查询方案，没有时返回null；selectProperties为空时查默认字段
     */
    public static DynamicObject getByNumberAndVersion(String selectProperties, String number, String version) {
        // A null or empty selectProperties reads "id,number,version"; otherwise the caller's list
        // is passed unchanged.
        String properties = HRStringUtils.isEmpty(selectProperties) ? DEFAULT_PROPERTIES : selectProperties;
        // Both number and version must match.
        return new HRBaseServiceHelper(ENTITY_SCHEME_NAME).queryOne(properties,
                new QFilter[]{new QFilter("number", "=", number), new QFilter("version", "=", version)});
    }
}
