/*
 * Checks subscription records on the save and sub operations, adding a fatal error to each
 * offending entity instead of throwing. On save it first rejects codes that contain a character in
 * the U+4E00–U+9FA5 range. For records not yet stored, it then checks the chosen message's publish
 * status and whether the subscriber business type is one the message allows. Both operations then
 * reject a second subscription to the same message from the same consumer cloud, app, service and
 * method. The allowed types come from a raw SQL query on the hmp route, and stored records are
 * read through HRBaseServiceHelper.
 */
package kd.hr.hrcs.opplugin.validator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hrcs.bussiness.servicehelper.MsgCenterServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 订阅信息的操作校验
 *
 */
@ExcludeFromJacocoGeneratedReport
public class MsgSubSaveValidator extends AbstractValidator {
    /**
     * One matching character is enough to fail the code, so find() is used rather than matches().
     */
    private static final Pattern CHINESE_WORD_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * Property paths that read the id of a referenced base-data object; the publisher id drives
     * both the SQL lookup and the publisher query.
     */
    private static String SUBSCRIBE_BD_ID = "subscribebd.id";
    private static String MSG_PUBLISHER_ID = "msgpublisher.id";

    @Override
    public void validate() {
        ExtendedDataEntity[] datas = this.getDataEntities();
        // 获取操作
        String operationKey = this.getOperateKey();
        // Every check below reads each entity of the batch and reports its errors against that
        // entity.
        for (ExtendedDataEntity dataEntity : datas) {
            DynamicObject dy = dataEntity.getDataEntity();
            String number = dy.getString("number");
            // Only save and sub are checked; any other operation key leaves the entity without
            // errors.
            switch (operationKey) {
                case "save":
                    // The code check does not stop the later checks, so one entity can collect
                    // several errors in one pass.
                    if (regexNumberContainChan(number)) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("订阅编码仅支持输入英文、数字或特殊字符。",
                                "MsgSubSaveValidator_0", "hrmp-hrcs-opplugin", new Object[0]));
                    }
                    this.validatePubMsg(dataEntity);
                    this.validateSubMsgReName(dataEntity);
                    break;
                case "sub":
                    this.validateSubMsgReName(dataEntity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 新增订阅保存时，校验所订阅的消息是否已停用，以及订阅方业务类型是否允许订阅该消息
     *
     * @param dataEntity
     */
    private void validatePubMsg(ExtendedDataEntity dataEntity) {
        DynamicObject dy = dataEntity.getDataEntity();
        // Read as a string so it can be compared directly with the basedataid strings returned by
        // the query.
        String subscribeBD = dy.getString(SUBSCRIBE_BD_ID);
        // 获取消息
        Long id = dy.getLong(MSG_PUBLISHER_ID);
        StringBuilder selectSql = new StringBuilder();
        // Each row of t_hrcs_subbsifield whose fid equals the publisher id names one business type
        // allowed to subscribe to that message.
        selectSql.append("select fbasedataid as \"basedataid\" ").append(" from t_hrcs_subbsifield").append(" where fid = (")
                .append(id).append(')');
        List<String> ids = HRDBUtil.query(new DBRoute("hmp"),
                selectSql.toString(), null, new ResultSetHandler<List<String>>() {

                    @Override
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> extendDatalist = new ArrayList<String>(16);
                        while (rs.next()) {
                            extendDatalist.add(rs.getString("basedataid"));
                        }
                        return extendDatalist;
                    }
                });
        HRBaseServiceHelper subServiceHelper = new HRBaseServiceHelper("hrcs_msgsubscriber");
        QFilter subQfFilter = new QFilter("id", "=", dy.getLong("id"));
        DynamicObject[] result = subServiceHelper.query(new QFilter[] {subQfFilter});
        // No stored row with this id means the subscription is new; edits to an existing
        // subscription skip both checks below.
        if (result.length == 0) {
            HRBaseServiceHelper pubServiceHelper = new HRBaseServiceHelper("hrcs_msgpublisher");
            QFilter pubQfFilter = new QFilter("id", "=", dy.getLong(MSG_PUBLISHER_ID));
            // 获取消息的状态即是否发布
            DynamicObject pubDy = pubServiceHelper.queryOne("pubstatus", new QFilter[] {pubQfFilter});
            // Per the error text, status "S" marks a stopped message, which a new subscription may
            // not pick.
            if (StringUtils.equals(pubDy.getString("pubstatus"), "S")) {
                this.addFatalErrorMessage(dataEntity,
                        String.format(Locale.ROOT, ResManager.loadKDString("当前订阅消息“%1$s”已停用，请选择其他已发布消息。",
                                "MsgSubSaveValidator_1", "hrmp-hrcs-opplugin", new Object[0]),
                                dy.getString("msgpublisher.name")));
            }
            // An empty list places no limit on business types; e.g. with ids [A, B], subscriber
            // type C fails while A passes.
            if (!CollectionUtils.isEmpty(ids) && !ids.contains(subscribeBD)) {
                this.addFatalErrorMessage(dataEntity,
                        String.format(Locale.ROOT,
                                ResManager.loadKDString("当前订阅方业务类型“%1$s”不能订阅此消息，请选择其他业务类型或联系发布人添加此业务类型。",
                                        "MsgSubSaveValidator_2", "hrmp-hrcs-opplugin", new Object[0]),
                                dy.getString("subscribebd.name")));
            }
        }

    }

    /**
     * 判断订阅编码是否包含中文
     */
    private boolean regexNumberContainChan(String number) {
        // For example "MSG_01" passes, but any code containing a Chinese character is reported.
        Matcher matcher = CHINESE_WORD_PATTERN.matcher(number);
        return matcher.find();
    }

    /**
     * 校验订阅处理方业务类型，同一应用下，不能重复订阅某消息
     *
     * @param dataEntity
     */
    private void validateSubMsgReName(ExtendedDataEntity dataEntity) {
        DynamicObject dy = dataEntity.getDataEntity();
        // 获取该消息下的所有订阅数据
        DynamicObject[] list =
                MsgCenterServiceHelper.getPubInfoByBusinessType(dy.getLong(MSG_PUBLISHER_ID),
                        dy.getString("consumercloud.id"), dy.getString("consumerapp.id"),
                        dy.getString("consumerService"), dy.getString("consumerMethod"));
        // The list holds every subscription matching the message and consumer tuple; the entity's
        // own stored row is skipped by id, so re-saving it is not flagged.
        for (DynamicObject dynamicObject : list) {
            if (dynamicObject.getLong("id") != dy.getLong("id")) {
                this.addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("当前应用已订阅过该消息，如需修订请在查看已订阅中操作。", "MsgSubSaveValidator_3",
                                "hrmp-hrcs-opplugin", new Object[0]));
                // One duplicate is enough to report, so the scan stops at the first other
                // subscription.
                return;
            }
        }

    }

}
