/*
 * Tests FunctionValidator on save and delete and FunctionTypeValidator on delete through
 * ValidatorRunner.run. Save cases start from one base function that passes every check, with
 * return type Integer, define calc and a one-line body returning 1, and override a few fields per
 * case. Expected errors are written in short form and expanded into the runner's full lines before
 * comparing. Delete cases list full expected lines and supply stored rows and, where a message
 * needs it, an entity's display name under "metadata".
 */
package kd.hr.hrcs.opplugin.validator.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.validate.ValidatorRunner;

class FunctionValidatorsTest {

    /**
     * The validator's package, joined directly with the class name when the JSON is built.
     */
    private static final String P = "kd.hr.hrcs.opplugin.validator.function.";

    private static void assertRun(String json, String... lines) throws Exception {
        assertEquals(List.of(lines), ValidatorRunner.run(json));
    }

    /**
     * Saves good functions, each with the fields after its number put over it (later keys win, ' stands
     * for "), and asserts the errors, each "number text".
     */
    private static void assertSave(String database, String[] functions, String... errors) throws Exception {
        // The functions array is read in pairs: number at i, overrides at i + 1. An odd length
        // runs past the end of the array. Every entity has id 1 unless an override replaces it.
        List<String> entities = new ArrayList<>();
        for (int i = 0; i < functions.length; i += 2) {
            entities.add("""
                    {"id": 1, "number": "%s", "name": "计算", "define": "calc", "funcdatatype": "Integer",
                     "funcexp": "public Integer calc() {\\n  return 1;\\n}", %s}
                    """.formatted(functions[i], functions[i + 1].replace('\'', '"')));
        }
        List<String> lines = new ArrayList<>();
        for (String error : errors) {
            // The regex takes the leading word and its space, so "F2 text" becomes
            // "Error\tF2\tF2：text". Every short-form error therefore expects level Error, and the
            // number must consist of word characters.
            lines.add(error.replaceFirst("^(\\w+) ", "Error\t$1\t$1："));
        }
        lines.add("messages: " + errors.length);
        // An empty database string gives an empty hrcs_function array.
        assertEquals(lines, ValidatorRunner.run("""
                {"validator": "%sFunctionValidator", "entity": "hrcs_function", "operateKey": "save",
                 "database": {"hrcs_function": [%s]}, "dataEntities": [%s]}
                """.formatted(P, database, String.join(",", entities))));
    }

    @Test
    void saveCompilesTheFunctionWithItsImports() throws Exception {
        assertSave("{\"id\": 1, \"define\": \"calc\"}", new String[] {
                "F1", "'funcdatatype': 'DateTime', 'params': [{'paramdatatype': 'BigDecimal'}], 'funcexp':"
                        + " 'public Date calc(BigDecimal d) {\\n  return new Date(d.setScale(0, RoundingMode.UP).longValue());\\n}'",
                "F2", "'funcexp': 'public Integer calc() {\\n  return 1\\n}'",
                "F3", "'importentry': [{'importcode': 'import foo.Bar;'}]",
                "F4", "'id': 2"},
                "F2 函数体编译失败：第2行：';' expected", "F3 函数体编译失败：package foo does not exist",
                "F4 函数定义值重复，请修改后重试。");
    }

    /**
     * X2 gets two errors, one for the XSS text in the description of parameter row 2 and one
     * because calc() takes no parameters while two rows are listed. 1C has no space but still
     * fails the number check. C3 fails because its define contains a digit.
     */
    @Test
    void saveChecksTextFields() throws Exception {
        assertSave("", new String[] {
                "X1", "'description': '<script>a()</script>'",
                "X2", "'params': [{'paramname': 'a'}, {'paramdesc': '<img src=x onerror=a()>'}]",
                "1C", "'id': 1",
                "C2", "'name': '计 算'",
                "C3", "'define': 'calc1'",
                "C4", "'funcexp': ''"},
                "X1 [描述]字段存在非法XSS攻击文本请修改", "X2 参数第[2]行的[参数描述]字段存在非法XSS攻击文本请修改",
                "X2 函数体中参数个数与参数列表中的不一致。", "1C 编码不能包含特殊字符、空格。",
                "C2 名称中不能包含特殊字符或空格。", "C3 函数定义只能维护英文字符。", "C4 请完善函数体。");
    }

    @Test
    void saveChecksTheHeadAgainstTheForm() throws Exception {
        // A body that takes one parameter and returns it; each case adds its own signature in
        // front.
        String oneParam = "{\\n  return a;\\n}'";
        // H1 fails only for its leading space. H5 declares a parameter with no parameter rows. H6
        // differs from a valid one-parameter body only by final. H7 declares Integer against a
        // Long row.
        assertSave("", new String[] {
                "H1", "'funcexp': ' public Integer calc() {\\n  return 1;\\n}'",
                "H2", "'funcexp': 'public static Integer calc() {\\n  return 1;\\n}'",
                "H3", "'funcdatatype': 'String'",
                "H4", "'define': 'other'",
                "H5", "'funcexp': 'public Integer calc(Integer a) " + oneParam,
                "H6", "'params': [{'paramdatatype': 'Integer'}], 'funcexp': 'public Integer calc(final Integer a) " + oneParam,
                "H7", "'params': [{'paramdatatype': 'Long'}], 'funcexp': 'public Integer calc(Integer a) " + oneParam},
                "H1 函数体应该以public开始。", "H2 函数体不正确", "H3 函数体中返回值类型与单据头中维护的不一致。",
                "H4 函数体中函数定义名与单据头中维护的不一致。", "H5 函数体中参数个数与参数列表中的不一致。",
                "H6 函数体中第1个参数维护不正确。", "H7 函数体中第1个参数类型与参数列表中的不一致。");
    }

    @Test
    void saveChecksTheBodyLines() throws Exception {
        // Opens the base body just after the brace; each case appends its own lines. In B3, \\' in
        // the text block becomes \' and, once ' turns into ", a quote escaped inside the JSON
        // string.
        String head = "'funcexp': 'public Integer calc() {\\n  ";
        // B6 differs from a valid body only by the space after its closing brace.
        assertSave("", new String[] {
                "B1", head + "helper.queryOne(1);\\n}'",
                "B2", head + "System.exit(1);\\n}'",
                "B3", head + "Runtime.getRuntime().exec(\\'run.sh\\');\\n}'",
                "B4", head + "return 1;\\n}\\npublic void b() {\\n}'",
                "B5", head + "int alternate = 1;\\n}'",
                "B6", head + "return 1;\\n} '"},
                "B1 函数体不能维护query、drop和delete等关键字。", "B2 函数体不能维护关键方法System.exit。",
                "B3 函数体不能维护执行脚本相关的关键词", "B4 函数体只能存在一个函数。", "B5 函数体内缺少返回值。",
                "B6 函数体维护错误，必须以“}”结尾。");
    }

    @Test
    void deleteFailsForFunctionOfCurrentFormula() throws Exception {
        // The metadata gives the form its display name used in the message. Formula 5 is current
        // and its dependentfunc "F3,F1," lists F1, so F1 is refused. Formula 6 lists F2 but is not
        // current, so F2 passes.
        assertRun("""
                {"validator": "%sFunctionValidator", "entity": "hrcs_function", "operateKey": "delete",
                 "metadata": {"hsas_calformula": {"name": "薪酬公式", "parent": "hbp_formulatpl"}},
                 "database": {"hsas_calformula": [{"id": 5, "name": "月薪", "dependentfunc": "F3,F1,", "iscurrentversion": "1"},
                                                  {"id": 6, "name": "旧薪", "dependentfunc": "F2,", "iscurrentversion": "0"}]},
                 "dataEntities": [{"id": 1, "number": "F1", "uniquecode": "F1"}, {"id": 2, "number": "F2", "uniquecode": "F2"}]}
                """.formatted(P),
                "Error\tF1\tF1：该函数在“薪酬公式”中被公式月薪引用，不允许删除。", "messages: 1");
    }

    @Test
    void typeDeleteFailsWhileItHasFunctions() throws Exception {
        // Only group 10 has a stored function, so T10 is refused and T11 passes.
        assertRun("""
                {"validator": "%sFunctionTypeValidator", "entity": "hrcs_functiontype", "operateKey": "delete",
                 "database": {"hrcs_function": [{"id": 1, "group": {"id": 10}}]},
                 "dataEntities": [{"id": 10, "number": "T10"}, {"id": 11, "number": "T11"}]}
                """.formatted(P),
                "Error\tT10\tT10：该分类下存在未删除的函数配置，不允许删除该分类。", "messages: 1");
    }
}
