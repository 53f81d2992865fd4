/*
 * Reports for each requested label object whether its capability configuration is complete. Every
 * id starts as false, and one query over all ids then marks complete configurations true, so ids
 * without a config record stay false.
 */
package kd.hr.hrcs.bussiness.servicehelper.label;

import java.util.List;
import java.util.Map;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标签对象能力配置服务助手
 */
public class HRLabelObjectConfigServiceHelper {

    /** 能力配置：labelobject 标签对象，configstatus 配置状态 */
    private static final HRBaseServiceHelper configHelper = new HRBaseServiceHelper("hrcs_labelobjectconfig");

    /** 配置状态：已完成 */
    private static final String CONFIG_COMPLETE = "1";

    /**
     * 各标签对象的能力配置是否完成；没有配置记录的为未完成
     */
    public static Map<Long, Boolean> getLabelObjectConfigStatus(List<Long> labelObjectIds) {
        // Sized for the list; a repeated id collapses into one entry.
        Map<Long, Boolean> statusMap = Maps.newHashMapWithExpectedSize(labelObjectIds.size());
        // Every requested id gets an entry before the query, so callers never see a missing key
        // for an id they passed.
        labelObjectIds.forEach(id -> statusMap.put(id, Boolean.FALSE));
        // One query for all ids through an in filter.
        DynamicObject[] configs = configHelper.query("labelobject,configstatus",
                new QFilter[]{new QFilter("labelobject", "in", labelObjectIds)});
        for (DynamicObject config : configs) {
            // Only complete configurations write, so one complete record makes the id true even if
            // another is incomplete. For ids [1, 2] with only object 1 in status "1", the result
            // is {1=true, 2=false}.
            if (CONFIG_COMPLETE.equals(config.getString("configstatus"))) {
                statusMap.put(config.getLong("labelobject.id"), Boolean.TRUE);
            }
        }
        return statusMap;
    }
}
