/* Stand-in for the platform: the in-memory store of records, by entity number. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    public static void save(String entityNumber, DynamicObject record) {
        STORE.computeIfAbsent(entityNumber, key -> new ArrayList<>()).add(record);
    }

    public static void clear() {
        STORE.clear();
    }

    /** The stored records of an entity on which every filter holds. */
    public static DynamicObject[] load(String entityNumber, QFilter... filters) {
        return STORE.getOrDefault(entityNumber, List.of()).stream()
                .filter(record -> filters == null || Stream.of(filters).allMatch(filter -> filter.test(record)))
                .toArray(DynamicObject[]::new);
    }

    /**
     * The selectProperties argument is ignored in this stub and the whole stored record comes
     * back, unlike the platform, which loads only the listed properties.
     */
    public static DynamicObject loadSingle(String entityNumber, String selectProperties, QFilter[] filters) {
        DynamicObject[] records = load(entityNumber, filters);
        return records.length == 0 ? null : records[0];
    }
}
