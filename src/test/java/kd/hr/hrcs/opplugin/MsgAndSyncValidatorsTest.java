/*
 * JUnit tests that run the message publish, message subscribe and ES sync record save validators
 * through ValidatorRunner.run. Each call passes JSON naming the validator, entity, operation key,
 * stored database rows, setup SQL and the data entities. Each result is a list of tab-separated
 * lines of level, data key and message, followed by a "messages: N" line, compared whole with
 * assertEquals.
 */
package kd.hr.hrcs.opplugin;

import static kd.bos.entity.validate.ValidatorRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MsgAndSyncValidatorsTest {

    /**
     * Expected for the subscription numbered 订阅1, whose number holds Chinese characters.
     */
    private static final String CN = "FatalError\t订阅1\t订阅1：订阅编码仅支持输入英文、数字或特殊字符。";
    /**
     * Expected when the second subscription repeats stored subscription 9 under another id.
     */
    private static final String DUP = "FatalError\t订阅1\t订阅1：当前应用已订阅过该消息，如需修订请在查看已订阅中操作。";

    /**
     * Runs the publish validator with no stored rows, so only the data entities decide the result.
     */
    private static List<String> pub(String op, String data) throws Exception {
        return run("""
            {"validator": "kd.hr.hrcs.opplugin.validator.MsgPublishSaveValidator", "entity": "hrcs_msgpublisher",
             "operateKey": "%s", "dataEntities": [%s]}""".formatted(op, data));
    }

    /**
     * Subscription of message 1 by app hrcs, second in a batch after an unchanged re-save of subscription 9;
     * stored: the message, subscription 9, the allowed types.
     */
    private static List<String> sub(String op, String status, String types, String storedService, int id) throws Exception {
        // %3$s gives entity 9 the stored service, so it always matches stored row 9 and reports
        // nothing; the second entity always uses "Svc", so it repeats row 9 only when
        // storedService is "Svc" and id is not 9. types is appended after the create table, so
        // each insert row gives message 1 an allowed type; the second entity subscribes with type
        // 100. status is the stored message's pubstatus, so "S" triggers the stopped-message
        // error.
        return run("""
            {"validator": "kd.hr.hrcs.opplugin.validator.MsgSubSaveValidator", "entity": "hrcs_msgsubscriber", "operateKey": "%s",
             "database": {"hrcs_msgpublisher": [{"id": 1, "pubstatus": "%s"}], "hrcs_msgsubscriber": [{"id": 9, "msgpublisher": {"id": 1},
               "consumercloud": {"id": "hr"}, "consumerapp": {"id": "hrcs"}, "consumerService": "%s", "consumerMethod": "on"}]},
             "sql": {"hmp": ["create table t_hrcs_subbsifield (fid bigint, fbasedataid bigint)"%s]},
             "dataEntities": [{"id": 9, "number": "SUB_9", "msgpublisher": {"id": 1}, "consumercloud": {"id": "hr"},
               "consumerapp": {"id": "hrcs"}, "consumerService": "%3$s", "consumerMethod": "on"},
              {"id": %5$d, "number": "订阅1", "msgpublisher": {"id": 1, "name": "入职"}, "subscribebd": {"id": 100, "name": "员工"},
               "consumercloud": {"id": "hr"}, "consumerapp": {"id": "hrcs"}, "consumerService": "Svc", "consumerMethod": "on"}]}
            """.formatted(op, status, storedService, types, id));
    }

    /**
     * Every call uses the save operation.
     */
    private static List<String> es(String stored, String data) throws Exception {
        return run("""
            {"validator": "kd.hr.hrcs.opplugin.web.es.validator.EsSyncRecordSaveValidator", "entity": "hrcs_essyncrecord",
             "operateKey": "save", "database": {"hrcs_essyncrecord": [%s]}, "dataEntities": [%s]}""".formatted(stored, data));
    }

    @Test
    void publishSave() throws Exception {
        // Only the second message fails, once for its number and once for the missing publisher
        // that status S requires; MSG_0 with status N passes.
        assertEquals(List.of("FatalError\t消息1\t消息1：发布编码只能输入英文、数字或特殊字符。",
                "FatalError\t消息1\t消息1：消息发布状态不是待发布时，“发布人”字段必须填写。", "messages: 2"),
                pub("save", "{\"number\": \"MSG_0\", \"pubstatus\": \"N\"}, {\"number\": \"消息1\", \"pubstatus\": \"S\"}"));
    }

    @Test
    void publishStatusByOperation() throws Exception {
        // One message each in status N, S and P, reused for three operations.
        String data = "{\"number\": \"A\", \"pubstatus\": \"N\"}, {\"number\": \"B\", \"pubstatus\": \"S\"},"
                + " {\"number\": \"C\", \"name\": \"离职\", \"pubstatus\": \"P\"}";
        // Publishing rejects only C, already in status P, and names its message title.
        assertEquals(List.of("FatalError\tC\tC：消息“离职”已发布。", "messages: 1"), pub("pubmsg", data));
        // Delete accepts only A, the message in status N.
        assertEquals(List.of("FatalError\tB\tB：仅允许删除待发布的数据。", "FatalError\tC\tC：仅允许删除待发布的数据。", "messages: 2"),
                pub("delete", data));
        // Stop accepts only C, in status P; A and B fail with different messages.
        assertEquals(List.of("FatalError\tA\tA：仅允许停用已发布的数据。", "FatalError\tB\tB：数据已停用，无需再次启用。", "messages: 2"),
                pub("stoppub", data));
    }

    @Test
    void subscribeSave() throws Exception {
        // Status S gives the stopped error, allowed type 101 against subscribed type 100 the type
        // error, and service "Svc" with id 10 the duplicate, besides the number error.
        assertEquals(List.of(CN, "FatalError\t订阅1\t订阅1：当前订阅消息“入职”已停用，请选择其他已发布消息。",
                "FatalError\t订阅1\t订阅1：当前订阅方业务类型“员工”不能订阅此消息，请选择其他业务类型或联系发布人添加此业务类型。",
                DUP, "messages: 4"), sub("save", "S", ", \"insert into t_hrcs_subbsifield values (1, 101)\"", "Svc", 10));
    }

    /**
     * Each case changes one input of sub so that the other checks stay silent.
     */
    @Test
    void subscribeRules() throws Exception {
        // an allowed type; another service of the same app is no duplicate
        assertEquals(List.of(CN, "messages: 1"), sub("save", "P", ", \"insert into t_hrcs_subbsifield values (1, 100)\"", "X", 10));
        // a stored subscription skips the new-subscription checks and is not its own duplicate
        assertEquals(List.of(CN, "messages: 1"), sub("save", "S", "", "Svc", 9));
        // sub checks only the duplicate
        assertEquals(List.of(DUP, "messages: 1"), sub("sub", "S", "", "Svc", 10));
    }

    @Test
    void syncRecordSave() throws Exception {
        // Record 3 is manual on scheme 5, which has a stored manual importing record; record 4
        // plans a time in the past. The data key here is the id, and the level is Error, not
        // FatalError.
        assertEquals(List.of("Error\t3\t已经存在手动同步中的任务，不能同时同步。", "Error\t4\t计划同步时间应晚于或等于当前时间。", "messages: 2"),
                es("{\"esscheme\": {\"id\": 5}, \"syncmode\": \"manual\", \"syncstatus\": \"importing\"}",
                        "{\"id\": 3, \"esscheme\": {\"id\": 5}, \"syncmode\": \"manual\"},"
                        + " {\"id\": 4, \"syncmode\": \"fixedtime\", \"plansynctime\": \"2020-01-01 00:00:00\"}"));
    }

    @Test
    void importingNeedsSameSchemeManualAndImporting() throws Exception {
        // Each stored record breaks exactly one of scheme 5, manual and importing, so record 4
        // passes; record 5 plans a future time and passes too.
        assertEquals(List.of("messages: 0"), es("""
            {"esscheme": {"id": 6}, "syncmode": "manual", "syncstatus": "importing"},
            {"esscheme": {"id": 5}, "syncmode": "fixedtime", "syncstatus": "importing"},
            {"esscheme": {"id": 5}, "syncmode": "manual", "syncstatus": "success"}""",
                "{\"id\": 4, \"esscheme\": {\"id\": 5}, \"syncmode\": \"manual\"},"
                + " {\"id\": 5, \"syncmode\": \"fixedtime\", \"plansynctime\": \"2099-01-01 00:00:00\"}"));
    }
}
