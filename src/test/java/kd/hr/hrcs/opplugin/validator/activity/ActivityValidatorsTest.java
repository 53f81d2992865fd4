/*
 * Runs the activity validators through ValidatorRunner.run and compares its output line by line.
 * Each case is a JSON object naming the validator class, the entity, the operation key, the stored
 * rows by entity under "database" and the rows being operated on under "dataEntities". Each
 * expected line is level, tab, key, tab and message, and the list ends with a "messages: n" count.
 * In these cases the key is the entity's number where it has one and its id otherwise.
 */
package kd.hr.hrcs.opplugin.validator.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.validate.ValidatorRunner;

class ActivityValidatorsTest {

    /**
     * The rest text is spliced in raw after operateKey, so it must be one or more comma-separated
     * JSON members with no leading comma, such as "database" and "dataEntities".
     */
    private static List<String> run(String validator, String entity, String operateKey, String rest) throws Exception {
        return ValidatorRunner.run("""
                {"validator": "kd.hr.hrcs.opplugin.validator.activity.%s", "entity": "%s", "operateKey": "%s", %s}
                """.formatted(validator, entity, operateKey, rest));
    }

    /**
     * Both schemes reference an activity. Only scheme 10 has islatest "1", so activity 1 is
     * blocked and activity 2, referenced only by the older scheme 11, passes.
     */
    @Test
    void deleteIsBlockedByLatestSchemeOnly() throws Exception {
        assertEquals(List.of("Error\t1\t已被引用不能被删除，“活动方案”的“活动”字段引用了此数据。", "messages: 1"),
                run("ActivityDeleteValidator", "hrcs_activity", "delete", """
                "database": {"hrcs_activityscheme": [
                  {"id": 10, "islatest": "1", "actschemeentry": [{"activity": {"id": 1}}]},
                  {"id": 11, "islatest": "0", "actschemeentry": [{"activity": {"id": 2}}]}]},
                "dataEntities": [{"id": 1}, {"id": 2}]"""));
    }

    /**
     * Scheme 10 is latest and enabled and holds activity 1 at seq 1 and seq 3, so there is one
     * message per row, each naming S01, V2 and the seq. S02 also references activity 1, but its
     * enable is "0", so it adds nothing.
     */
    @Test
    void disableNamesEachEntryOfLatestEnabledScheme() throws Exception {
        assertEquals(List.of("Error\t1\t当前活动已经被“S01”方案“V2”版本的第1条分录引用。",
                        "Error\t1\t当前活动已经被“S01”方案“V2”版本的第3条分录引用。", "messages: 2"),
                run("ActivityDisableValidator", "hrcs_activity", "disable", """
                "database": {"hrcs_activityscheme": [
                  {"id": 10, "number": "S01", "version": "V2", "islatest": "1", "enable": "1", "actschemeentry": [
                    {"seq": 1, "activity": {"id": 1}}, {"seq": 2, "activity": {"id": 2}}, {"seq": 3, "activity": {"id": 1}}]},
                  {"id": 11, "number": "S02", "version": "V1", "islatest": "1", "enable": "0", "actschemeentry": [
                    {"seq": 1, "activity": {"id": 1}}]}]},
                "dataEntities": [{"id": 1}]"""));
    }

    @Test
    void assigntoNeedsStoredInstanceToBeAssignedOrInProcess() throws Exception {
        // Stored rows 1 and 2 with taskstatus "1" and "2" pass. Row 3 with "3" fails, and id 4
        // fails because it has no stored row.
        String message = "仅活动状态为“待分配”、“处理中”的任务才允许重新分配处理人。";
        assertEquals(List.of("Error\t3\t" + message, "Error\t4\t" + message, "messages: 2"),
                run("ActivityInsAssigntoValidator", "hrcs_activityins", "assignto", """
                "database": {"hrcs_activityins": [{"id": 1, "taskstatus": "1"}, {"id": 2, "taskstatus": "2"}, {"id": 3, "taskstatus": "3"}]},
                "dataEntities": [{"id": 1}, {"id": 2}, {"id": 3}, {"id": 4}]"""));
    }

    /**
     * A1 has activity type 1010_S and no bizobj, so it gets the required-field error, and its
     * issyspreset "1" adds the preset error after it. A2 has the same type with a bizobj and
     * passes.
     */
    @Test
    void saveActivityNeedsBizobjForBizTypeAndRefusesPreset() throws Exception {
        assertEquals(List.of("Error\tA1\tA1：活动类型为“业务处理”时“业务对象”为必填，请检查数据。",
                        "Error\tA1\tA1：系统预置活动不允许修改。", "messages: 2"),
                run("ActivitySaveValidator", "hrcs_activity", "save", """
                "dataEntities": [{"id": 1, "number": "A1", "activitytype": {"id": 5, "number": "1010_S", "name": "业务处理"}, "issyspreset": "1"},
                  {"id": 2, "number": "A2", "activitytype": {"id": 5, "number": "1010_S"}, "bizobj": {"id": 7}}]"""));
    }

    /**
     * Only the first missing field of theme, assignment type and SLA is reported. Id 1 lacks all
     * three but gets only the theme error. For id 3 an sla of 0 counts as missing, and id 4 passes
     * with 24.
     */
    @Test
    void childSaveReportsFirstMissingOfThemeTypeSla() throws Exception {
        assertEquals(List.of("Error\t1\t请填写任务主题。", "Error\t2\t请选择任务分配方式。", "Error\t3\t请填写SLA（小时）。", "messages: 3"),
                run("ActivitySchemeChildSaveValidator", "hrcs_activityschemechild", "save", """
                "dataEntities": [{"id": 1, "sla": 0}, {"id": 2, "tasktheme": "T"},
                  {"id": 3, "tasktheme": "T", "taskassignmenttype": "1", "sla": 0},
                  {"id": 4, "tasktheme": "T", "taskassignmenttype": "1", "sla": 24}]"""));
    }

    @Test
    void saveSchemeChecksNumberOfNewAndNumberVersionOfSaved() throws Exception {
        // The template fills every required field and one complete activity row, so a copy can
        // fail only on the number/version checks. %d is the id and %s the version.
        String scheme = """
                {"id": %d, "number": "S01", "version": "%s", "name": "N", "createorg": {"id": 1}, "bizobj": {"id": 2}, "app": {"id": "3"}, "ctrlstrategy": "5",
                 "actschemeentry": [{"activity": {"id": 1, "name": "A"}, "actinfo": [{"taskcreatetype": "1", "tasktheme": "T", "taskassignmenttype": "1", "flowparam": "{}"}]}]}""";
        // Stored row 11 is S01/V1. New id 0 (V2) fails on the number alone. Saved id 12 fails on
        // the S01/V1 pair. Saved id 13, S01/V2, passes, so saved rows are checked on number plus
        // version.
        assertEquals(List.of("Error\tS01\t编码不能重复", "Error\tS01\t“编码”、“版本” 的组合值与其他表单重复，请至少修改一项。", "messages: 2"),
                run("ActivitySchemeSaveValidator", "hrcs_activityscheme", "save", """
                "database": {"hrcs_activityscheme": [{"id": 11, "number": "S01", "version": "V1"}]},
                "dataEntities": [%s, %s, %s]""".formatted(scheme.formatted(0, "V2"), scheme.formatted(12, "V1"), scheme.formatted(13, "V2"))));
    }

    /**
     * S09 has only a number, so every other header field is reported, in the fixed order org,
     * number, name, bizobj, app, strategy, version, and its missing entry gives the no-activity
     * error. Id 2 also lacks a number, and its one activity row with empty actinfo gives four
     * per-activity errors naming "A" instead of the no-activity error.
     */
    @Test
    void saveSchemeReportsEveryMissingField() throws Exception {
        assertEquals(List.of("Error\tS09\t请填写“创建组织”。", "Error\tS09\t请填写“方案名称”。", "Error\tS09\t请填写“业务对象”。",
                        "Error\tS09\t请填写“所属应用”。", "Error\tS09\t请填写“控制策略”。", "Error\tS09\t请填写“版本”。",
                        "Error\tS09\t该业务对象没有活动信息，请选择有活动的业务对象。",
                        "Error\t2\t请填写“创建组织”。", "Error\t2\t请填写“方案编码”。", "Error\t2\t请填写“方案名称”。",
                        "Error\t2\t请填写“业务对象”。", "Error\t2\t请填写“所属应用”。", "Error\t2\t请填写“控制策略”。", "Error\t2\t请填写“版本”。",
                        "Error\t2\t请填写活动“A”中的“任务创建方式”。", "Error\t2\t请填写活动“A”中的“任务主题”。",
                        "Error\t2\t请填写活动“A”中的“任务分配方式”。", "Error\t2\t请填写活动“A”中的“流程流转参数”。", "messages: 18"),
                run("ActivitySchemeSaveValidator", "hrcs_activityscheme", "save", """
                "dataEntities": [{"number": "S09"}, {"id": 2, "actschemeentry": [{"activity": {"id": 1, "name": "A"}, "actinfo": [{}]}]}]"""));
    }
}
