/*
 * Finds the stored subscriptions that match a subscriber's message and consumer, comparing all
 * five values at once.
 */
package kd.hr.hrcs.bussiness.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 消息中心：消息订阅的查询
 */
public class MsgCenterServiceHelper {

    private static final String MSG_SUBSCRIBER = "hrcs_msgsubscriber";

    /**
     * 查询某订阅方对某消息的订阅：发布消息、订阅方云、应用、服务与方法都相同
     *
     * @return 已保存的订阅，无则为空数组
     */
    public static DynamicObject[] getPubInfoByBusinessType(Long publisherId, String cloudId, String appId,
            String consumerService, String consumerMethod) {
        // All five filters must hold, so another service or method of the same app is a separate
        // subscription.
        QFilter[] filters = new QFilter[] {new QFilter("msgpublisher", "=", publisherId),
                new QFilter("consumercloud", "=", cloudId), new QFilter("consumerapp", "=", appId),
                new QFilter("consumerService", "=", consumerService), new QFilter("consumerMethod", "=", consumerMethod)};
        return new HRBaseServiceHelper(MSG_SUBSCRIBER).query(filters);
    }
}
