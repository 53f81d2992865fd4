/*
 * Tests the label validators on delete, group save, and enable, disable and save of label objects
 * through ValidatorRunner.run. Each case gives the validator's JSON and expects full result lines,
 * each as level, tab, number, tab, "number：message", followed by a "messages: n" count. Stored
 * rows under "database" stand for what the validators look up.
 */
package kd.hr.hrcs.opplugin.validator.label;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.validate.ValidatorRunner;

class LabelValidatorsTest {

    /**
     * Package of the validators, joined directly with the class name.
     */
    private static final String P = "kd.hr.hrcs.opplugin.validator.label.";

    private static void assertRun(String json, String... lines) throws Exception {
        assertEquals(List.of(lines), ValidatorRunner.run(json));
    }

    /**
     * Label 1 has a task with status "2" and is refused. Label 2's only task has status "1" and
     * does not block its deletion.
     */
    @Test
    void deleteFailsOnlyForLabelWithFinishedTask() throws Exception {
        assertRun("""
                {"validator": "%sLabelDeleteValidator", "entity": "hrcs_label", "operateKey": "delete",
                 "database": {"hrcs_labelpolicytask": [{"id": 1, "label": {"id": 1}, "taskstatus": "2"},
                                                       {"id": 2, "label": {"id": 2}, "taskstatus": "1"}]},
                 "dataEntities": [{"id": 1, "number": "L1"}, {"id": 2, "number": "L2"}]}
                """.formatted(P),
                "Error\tL1\tL1：删除失败，标签已执行过打标任务。", "messages: 1");
    }

    @Test
    void groupSaveChecksParentAndLeafChange() throws Exception {
        // N1 is new and its parent 3 is a leaf, so it fails, while N2 under non-leaf 4 passes. G1
        // becomes a leaf but stored group 5 names it as parent. G2 stops being a leaf but label 7
        // is in it. G4 becomes a leaf with no children and passes, and G3 is unchanged.
        assertRun("""
                {"validator": "%sLabelGroupSaveValidator", "entity": "hrcs_labelgroup", "operateKey": "save",
                 "database": {
                   "hrcs_labelgroup": [{"id": 1, "isleaf": false}, {"id": 2, "isleaf": true},
                                       {"id": 3, "isleaf": true}, {"id": 4, "isleaf": false},
                                       {"id": 5, "isleaf": false, "parent": {"id": 1}}],
                   "hrcs_label": [{"id": 7, "group": {"id": 2}}]},
                 "dataEntities": [
                   {"id": 0, "number": "N1", "parent": {"id": 3, "isleaf": true}},
                   {"id": 0, "number": "N2", "parent": {"id": 4, "isleaf": false}},
                   {"id": 1, "number": "G1", "isleaf": true},
                   {"id": 2, "number": "G2", "isleaf": false},
                   {"id": 3, "number": "G3", "isleaf": true},
                   {"id": 4, "number": "G4", "isleaf": true}]}
                """.formatted(P),
                "Error\tN1\tN1：新增分组的父类不能为末级分组",
                "Error\tG1\tG1：该分组存在子分组，不允许更改为末级分组。",
                "Error\tG2\tG2：保存失败，该分组下存在标签，无法修改为非末级分组。",
                "messages: 3");
    }

    @Test
    void enableChecksStatusAndConfiguration() throws Exception {
        // O1's publishstatus "1" is already enabled. O2's configuration has configstatus "0", and
        // O3 has none at all, so both get the same error. O4's configuration is "1" and passes.
        assertRun("""
                {"validator": "%sLabelObjectValidator", "entity": "hrcs_labelobject", "operateKey": "enablestatus",
                 "database": {"hrcs_labelobjectconfig": [
                   {"id": 1, "labelobject": {"id": 2}, "configstatus": "0"},
                   {"id": 2, "labelobject": {"id": 4}, "configstatus": "1"}]},
                 "dataEntities": [{"id": 1, "number": "O1", "publishstatus": "1"},
                                  {"id": 2, "number": "O2", "publishstatus": "0"},
                                  {"id": 3, "number": "O3", "publishstatus": "0"},
                                  {"id": 4, "number": "O4", "publishstatus": "0"}]}
                """.formatted(P),
                "Error\tO1\tO1：数据已可用。",
                "Error\tO2\tO2：尚未完成能力配置，无法启用。",
                "Error\tO3\tO3：尚未完成能力配置，无法启用。",
                "messages: 3");
    }

    @Test
    void disableFailsWhenAlreadyDisabled() throws Exception {
        // O1's publishstatus "0" is already disabled; O2 passes.
        assertRun("""
                {"validator": "%sLabelObjectValidator", "entity": "hrcs_labelobject", "operateKey": "disablestatus",
                 "dataEntities": [{"id": 1, "number": "O1", "publishstatus": "0"},
                                  {"id": 2, "number": "O2", "publishstatus": "1"}]}
                """.formatted(P),
                "Error\tO1\tO1：数据已禁用。", "messages: 1");
    }

    @Test
    void saveReportsEachConditionMessage() throws Exception {
        // O1 has no condition and passes. O3 is not valid JSON. In O4, rows are numbered from 1:
        // row 1 lacks compareType and row 3 is empty, while row 2 passes.
        assertRun("""
                {"validator": "%sLabelObjectValidator", "entity": "hrcs_labelobject", "operateKey": "save",
                 "dataEntities": [
                   {"id": 1, "number": "O1"},
                   {"id": 2, "number": "O2", "condition": "{\\"filterRow\\": [{\\"fieldName\\": \\"a\\", \\"compareType\\": \\"=\\"}]}"},
                   {"id": 3, "number": "O3", "condition": "{filterRow"},
                   {"id": 4, "number": "O4", "condition":
                     "{\\"filterRow\\": [{\\"fieldName\\": \\"a\\"}, {\\"fieldName\\": \\"b\\", \\"compareType\\": \\"=\\"}, {}]}"}]}
                """.formatted(P),
                "Error\tO3\tO3：条件格式错误，请检查。",
                "Error\tO4\tO4：条件第1行未设置字段或比较方式。",
                "Error\tO4\tO4：条件第3行未设置字段或比较方式。",
                "messages: 3");
    }
}
