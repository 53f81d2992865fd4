/*
 * Tests three validators of event groups, application default groups and entity registrations on
 * save and delete through ValidatorRunner.run. A shared fixture makes group 10 from entities of
 * one application and one relation row holding data for a chosen entity. Cases vary which entity
 * that row holds to show when stored data blocks a change. Expected lines give the level
 * (FatalError or Error), the key (the number, or the id where there is none), the message and a
 * "messages: n" count.
 */
package kd.hr.hrcs.opplugin.web.hismodel.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.validate.ValidatorRunner;

class HisModelValidatorsTest {

    // Entities of application A1 and one of A2; group 10 uses the first three; its relation entity
    // hrpi_eventrel holds one record of E1.
    private static final String P = "{\"id\": \"E1\", \"bizappid\": {\"id\": \"A1\"}}";
    /**
     * The relation entity's number names the table that DATA fills.
     */
    private static final String R = "{\"id\": \"E2\", \"number\": \"hrpi_eventrel\", \"bizappid\": {\"id\": \"A1\"}}";
    private static final String H = "{\"id\": \"E3\", \"bizappid\": {\"id\": \"A1\"}}";
    private static final String X = "{\"id\": \"E9\", \"bizappid\": {\"id\": \"A2\"}}";
    /**
     * Group 10 with P as business event entity, R as event entity and H as history event entity,
     * all of A1.
     */
    private static final String G = "{\"id\": 10, \"number\": \"G10\", \"name\": \"人员\", \"busevententity\": %s, \"evententity\": %s, \"hisevententity\": %s}"
            .formatted(P, R, H);
    /**
     * The %s is the bizentity of the single relation row, so formatting with P gives group 10 data
     * for its own entity, and formatting with H or X does not.
     */
    private static final String DATA = "\"hrcs_hiseventgroup\": [" + G + "], \"hrpi_eventrel\": [{\"id\": 1, \"bizentity\": %s}]";

    private static List<String> run(String validator, String entity, String op, String database, String dataEntities) throws Exception {
        return ValidatorRunner.run("""
                {"validator": "kd.hr.hrcs.opplugin.web.hismodel.validate.%s", "entity": "%s", "operateKey": "%s",
                 "database": {%s}, "dataEntities": [%s]}
                """.formatted(validator, entity, op, database, dataEntities));
    }

    private static List<String> group(String op, String database, String dataEntities) throws Exception {
        return run("HisEventEntityRegValidator", "hrcs_hiseventgroup", op, database, dataEntities);
    }

    private static List<String> appDefault(String op, String database, String dataEntities) throws Exception {
        return run("HisAppDefaultEventValidator", "hrcs_hisappdefaultevent", op, database, dataEntities);
    }

    private static List<String> reg(String op, String database, String dataEntities) throws Exception {
        return run("HisEntityRegValidator", "hrcs_hisentityreg", op, database, dataEntities);
    }

    @Test
    void eventGroupSave() throws Exception {
        assertEquals(List.of("messages: 0"), group("save", "", G));
        // Adds group 11, named 旧, that also uses R as its event entity.
        String db = DATA.formatted(P).replace("]", ", {\"id\": 11, \"name\": \"旧\", \"evententity\": " + R + "}]");
        // G10 is saved with X in place of H, which mixes A1 and A2. Its stored row already has
        // data for P, and R is shared with 旧. The three FatalErrors come in that order of data,
        // application and reuse, and G12, lacking fields, gets a plain Error.
        assertEquals(List.of(
                "FatalError\tG10\tG10：修改失败，该事务组中已存在数据。",
                "FatalError\tG10\tG10：事务实体、业务事务关系实体、历史版本事务关系实体中所选实体必须属于同一应用。",
                "FatalError\tG10\tG10：业务事务关系实体已在事务组“旧”中使用。",
                "Error\tG12\tG12：请填写必填项。",
                "messages: 4"),
                group("save", db, G.replace(H, X) + ", {\"id\": 12, \"number\": \"G12\"}"));
    }

    @Test
    void eventGroupModifyWithoutData() throws Exception {
        // The stored group has H where the saved one has P, but no relation rows exist, so the
        // change passes.
        String db = "\"hrcs_hiseventgroup\": [" + G.replace(P, H) + "]";
        assertEquals(List.of("messages: 0"), group("save", db, G));
    }

    @Test
    void eventGroupDelete() throws Exception {
        // Registration 30 points at group 10, giving the reference error before the data error.
        String db = DATA.formatted(P) + ", \"hrcs_hisentityreg\": [{\"id\": 30, \"evententity\": {\"id\": 10}}]";
        assertEquals(List.of(
                "FatalError\tG10\tG10：删除失败，事务组“人员”已被引用。",
                "FatalError\tG10\tG10：删除失败，该事务组中已存在数据。",
                "messages: 2"), group("delete", db, G));
    }

    @Test
    void appDefaultSave() throws Exception {
        // Row 21 is another default for A1. Row 20 holds group 10, whose entity E1 has data.
        String db = DATA.formatted(P) + ", \"hrcs_hisappdefaultevent\": [{\"id\": 20, \"actionapp\": {\"id\": \"A1\"}, "
                + "\"evententity\": {\"id\": 10}}, {\"id\": 21, \"actionapp\": {\"id\": \"A1\"}}]";
        // Saving 20 for A1 with group 11 gives the duplicate-application error and, because group
        // 10 has data, the modify error. Row 22 lacks fields.
        assertEquals(List.of(
                "FatalError\t20\t该应用下已存在默认使用事务组。",
                "FatalError\t20\t修改失败，该应用下的实体已存在数据。",
                "Error\t22\t请填写必填项。",
                "messages: 3"),
                appDefault("save", db, "{\"id\": 20, \"actionapp\": {\"id\": \"A1\"}, \"evententity\": {\"id\": 11}}, {\"id\": 22}"));
    }

    @Test
    void appDefaultDelete() throws Exception {
        String entity = "{\"id\": 20, \"actionapp\": {\"id\": \"A1\"}, \"evententity\": {\"id\": 10}}";
        assertEquals(List.of("FatalError\t20\t删除失败，该应用下的实体在事务组中已存在数据。", "messages: 1"),
                appDefault("delete", DATA.formatted(P), entity));
        // Data of another application's entity does not count.
        assertEquals(List.of("messages: 0"), appDefault("delete", DATA.formatted(X), entity));
    }

    @Test
    void entityRegSave() throws Exception {
        String base = DATA.formatted(P) + ", \"hrcs_hisappdefaultevent\": [{\"id\": 20, \"actionapp\": {\"id\": \"A1\"}, "
                + "\"evententity\": {\"id\": 10}}]";
        // Registration 30 of entity P in group 10; %s is its effectdataversion.
        String stored = "{\"id\": 30, \"entity\": " + P + ", \"effectdataversion\": \"%s\", \"evententity\": {\"id\": 10}}";
        String db = base + ", \"hrcs_hisentityreg\": [" + stored.formatted("1") + "]";
        // Stored 30 has version "1" and is saved with "2" while P has data. New 31 repeats entity
        // P and picks group 11 although A1's default group 10 has data for it. Row 32 lacks
        // fields.
        assertEquals(List.of(
                "FatalError\t30\t修改失败，该实体在事务组中已存在数据。",
                "FatalError\t31\t该实体的配置已存在。",
                "FatalError\t31\t该实体已在所属应用的默认使用事务组中存在数据，不允许设置其他事务组。",
                "Error\t32\t请填写必填项。",
                "messages: 4"),
                reg("save", db, stored.formatted("2") + ", {\"id\": 31, \"entity\": " + P + ", \"evententity\": {\"id\": 11}}, {\"id\": 32}"));
        // An unchanged stored one, and a new one in the default group itself.
        assertEquals(List.of("messages: 0"), reg("save", db, stored.formatted("1")));
        // With no stored registration, a new one with empty version in the default group 10
        // passes.
        assertEquals(List.of("messages: 0"), reg("save", base, stored.formatted("")));
    }

    @Test
    void entityRegDelete() throws Exception {
        String entity = "{\"id\": 30, \"entity\": " + P + ", \"evententity\": {\"id\": 10}}";
        // The relation row holds data for P, so deletion fails. With data only for H, registration
        // 30 of P is deleted without error.
        assertEquals(List.of("FatalError\t30\t删除失败，该实体在事务组中已存在数据。", "messages: 1"), reg("delete", DATA.formatted(P), entity));
        assertEquals(List.of("messages: 0"), reg("delete", DATA.formatted(H), entity));
    }
}
