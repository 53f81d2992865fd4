/*
 * JUnit tests of save and status validators that need only the platform. The run helper builds the
 * JSON for ValidatorRunner from a validator class path under kd.hr.hrcs.opplugin, an operation key
 * and the remaining JSON members. Each test compares the full list of result lines, ending in the
 * message count.
 */
package kd.hr.hrcs.opplugin.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.validate.ValidatorRunner;

/**
 * The validators that need only the platform, each started as the runner starts it.
 */
class CoreValidatorsTest {

    /**
     * rest holds JSON members without braces: run("validator.X", "save", "\"entity\": \"e\"")
     * builds {"validator": "kd.hr.hrcs.opplugin.validator.X", "operateKey": "save", "entity":
     * "e"}.
     */
    private static List<String> run(String validator, String operateKey, String rest) throws Exception {
        return ValidatorRunner.run("{\"validator\": \"kd.hr.hrcs.opplugin." + validator + "\", \"operateKey\": \""
                + operateKey + "\", " + rest + "}");
    }

    @Test
    void entityMappingChecksTheChainFromTheMainEntity() throws Exception {
        // saveParam is JSON inside a JSON string, so its quotes are escaped twice; it names m as
        // the main entity 主. Row 1 links m to b with a condition, row 2 links c to d with none,
        // row 3 lacks a parent entity, and row 4 lacks both entities and has an empty condition
        // row. The entity list asks for d and e, and no row mentions e.
        List<String> lines = run("validator.EntityMappingSaveValidator", "save", """
                "entity": "hrcs_entitymapping", "options": {"saveParam": "{\\"contempid\\": 9, \\"m\\": \\"主\\"}"},
                "metadata": {"c": {"name": "C表单"}},
                "dataEntities": [{"id": 1,
                  "entitymappingconfig": [
                    {"seq": 1, "parententity": {"number": "m"}, "entity": {"number": "b"},
                     "subentryentity": [{"seq": 1, "parententityfield": "id", "entityfield": "mid"}]},
                    {"seq": 2, "parententity": {"number": "c", "name": "C"}, "entity": {"number": "d", "name": "D"}},
                    {"seq": 3, "entity": {"number": "b"}},
                    {"seq": 4, "subentryentity": [{"seq": 1}]}],
                  "entryentity": [{"entityname": {"number": "d"}}, {"entityname": {"number": "e", "name": "E"}}]}]
                """);
        // c is reached from neither m nor b, so the chain from 主 breaks at c, named C表单 from the
        // metadata.
        assertEquals(List.of("Error\t1\t“C”与“D”未设置实体关联条件。",
                "Error\t1\t请填写“实体”：“实体关联设置”第3行。",
                "Error\t1\t请填写“实体”：“实体关联设置”第4行。",
                "Error\t1\t请填写“实体字段”：“实体关联设置”第4行，“实体关联条件设置”第1行。",
                "Error\t1\t请填写“关联实体字段”：“实体关联设置”第4行，“实体关联条件设置”第1行。",
                "Error\t1\t请配置“E”的实体关系。",
                "Error\t1\t主实体“主”与“C表单”的实体关系出现断点，请修改实体关联设置。",
                "messages: 7"), lines);

        // The main entity m appears only as a right-side entity here.
        lines = run("validator.EntityMappingSaveValidator", "save", """
                "entity": "hrcs_entitymapping", "options": {"saveParam": "{\\"m\\": \\"主\\"}"},
                "dataEntities": [{"id": 1, "entitymappingconfig": [{"seq": 1, "parententity": {"number": "b"},
                  "entity": {"number": "m"}, "subentryentity": [{"seq": 1, "parententityfield": "id", "entityfield": "bid"}]}]}]
                """);
        // The thrown failure is reported on its own line and not counted, so the count stays 2.
        assertEquals(List.of("Error\t1\t请添加关联实体。", "Error\t1\t请配置主实体“主”的实体关系。",
                "operation failed: 主实体不允许出现在右侧。", "messages: 2"), lines);
    }

    @Test
    void dataRuleMustBeAFilterConditionWithRows() throws Exception {
        // Rule 1 is a valid condition, rule 2 is empty, rule 3 does not parse, and rule 4 has an
        // empty row list.
        List<String> lines = run("validator.HRDataRuleSaveValidator", "save", """
                "entity": "hrcs_datarule", "dataEntities": [
                  {"id": 1, "rule": "{\\"filterRow\\": [{\\"fieldName\\": \\"name\\", \\"compareType\\": \\"=\\"}]}"},
                  {"id": 2, "rule": ""}, {"id": 3, "rule": "{filterRow"}, {"id": 4, "rule": "{\\"filterRow\\": []}"}]
                """);
        // Unlike LabelService.validateCondition, an empty rule and an empty row list are both
        // errors here.
        assertEquals(List.of("Error\t2\t规则格式错误，请检查。", "Error\t3\t规则格式错误，请检查。",
                "Error\t4\t规则格式错误，请检查。", "messages: 3"), lines);
    }

    @Test
    void roleGroupNameIsUnique() throws Exception {
        // Entity 1 keeps its own stored name without conflict; entity 2 has another id and the
        // same name.
        List<String> lines = run("validator.HRRoleGrpSaveValidator", "save", """
                "entity": "perm_rolegroup", "database": {"perm_rolegroup": [{"id": 1, "number": "G1", "name": "人事"}]},
                "dataEntities": [{"id": 1, "number": "G1", "name": "人事"}, {"id": 2, "number": "G2", "name": "人事"}]
                """);
        assertEquals(List.of("Error\tG2\tG2：G2：名称已存在，请修改。", "messages: 1"), lines);
    }

    @Test
    void permFileStatusRulesNameTheStoredUser() throws Exception {
        // Stored file 1 is enabled for 张三 and stored file 2 has status "2" for 李四; the edited
        // entities both name user 8.
        String rest = """
                "entity": "hrcs_permfiles", "database": {"hrcs_permfiles": [
                  {"id": 1, "enable": "1", "user": {"id": 7, "name": "张三"}}, {"id": 2, "enable": "2", "user": {"id": 8, "name": "李四"}}]},
                "dataEntities": [{"id": 1, "enable": "1", "user": {"id": 8, "name": "新"}}, {"id": 2, "enable": "2", "user": {"id": 8}}]
                """;
        // The message names the stored user 张三, not the edited 新.
        assertEquals(List.of("Error\t1\t张三：数据已启用。", "messages: 1"), run("validator.PermFilesSaveValidator", "enable", rest));
        assertEquals(List.of("Error\t2\t李四：数据处于待启用状态，无法禁用。", "messages: 1"),
                run("validator.PermFilesSaveValidator", "disable_new", rest));
        assertEquals(List.of("Error\t1\t张三：只能删除待启用的数据。", "messages: 1"), run("validator.PermFilesSaveValidator", "delete", rest));
        // Entity 1 now names user 8, who already has file 2; entity 2 is file 2 itself and passes.
        assertEquals(List.of("Error\t1\t新：该用户已拥有相应的权限档案，无法新增。", "messages: 1"),
                run("validator.PermFilesSaveValidator", "save", rest));
    }

    @Test
    void privacyFieldsMustBeFieldsOfTheEntityAndRowsUnique() throws Exception {
        // Row 1 is valid, row 2 names no entity, row 3 repeats row 1, and row 4 names fields
        // missing from the metadata.
        List<String> lines = run("validator.PrivacySaveConfigSaveValidator", "save", """
                "entity": "hrcs_privacysave", "metadata": {"hrpi_person": {"fields": {"phone": "手机", "person": "人员"}}},
                "dataEntities": [{"id": 1, "entityentry": [
                  {"entity": {"id": 5, "number": "hrpi_person", "name": "人员信息"}, "privacyfield": "phone", "personfield": "person"},
                  {"privacyfield": "x"},
                  {"entity": {"id": 5, "number": "hrpi_person", "name": "人员信息"}, "privacyfield": "phone", "personfield": "person"},
                  {"entity": {"id": 5, "number": "hrpi_person", "name": "人员信息"}, "privacyfield": "mail", "personfield": "boss"}]}]
                """);
        // Row 2 gives no message, and the duplicate message lists both rows counted from 1.
        assertEquals(List.of("Error\t1\t第4行的隐私字段/标识错误，实体“人员信息”不存在“mail”字段。",
                "Error\t1\t第4行的与人关联字段/标识错误！实体“人员信息”不存在该字段“boss”。",
                "Error\t1\t第[1, 3]行字段重复。", "messages: 3"), lines);
    }

    @Test
    void promptAppMustMatchBusinessObjectAndCloud() throws Exception {
        // Prompt 1 matches in app and cloud; prompt 2 differs from both; prompt 3 has no app or
        // cloud.
        List<String> lines = run("web.validator.PromptSaveValidator", "save", """
                "entity": "hrcs_prompt", "dataEntities": [
                  {"id": 1, "businessobject": {"bizappid": {"id": "A1"}}, "app": {"id": "A1", "bizcloud": {"id": "C1"}}, "cloud": {"id": "C1"}},
                  {"id": 2, "businessobject": {"bizappid": {"id": "A1"}}, "app": {"id": "A2", "bizcloud": {"id": "C1"}}, "cloud": {"id": "C2"}},
                  {"id": 3, "businessobject": {"bizappid": {"id": "A1"}}}]
                """);
        // Prompt 3 fails only the app check, so the cloud check needs an app to compare.
        assertEquals(List.of("Error\t2\t当前业务对象与应用不匹配。", "Error\t2\t当前应用与云不匹配。",
                "Error\t3\t当前业务对象与应用不匹配。", "messages: 3"), lines);
    }
}
