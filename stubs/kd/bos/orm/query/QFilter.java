/* Stand-in for the platform: one condition on a stored record: "=", "in" or "like". */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    /** True when a value on the path holds; a path goes through references and entry rows. */
    public boolean test(DynamicObject record) {
        List<Object> found = new ArrayList<>();
        collect(record, property, found);
        return found.stream().anyMatch(this::holds);
    }

    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) current).forEach(row -> collect(row, path, found));
        } else if (path.isEmpty()) {
            found.add(current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current);
        } else if (current instanceof DynamicObject) {
            int dot = path.indexOf('.');
            String head = dot < 0 ? path : path.substring(0, dot);
            collect(((DynamicObject) current).get(head), dot < 0 ? "" : path.substring(dot + 1), found);
        }
    }

    private boolean holds(Object found) {
        String text = found == null ? null : found.toString();
        switch (compare.toLowerCase()) {
            case "=":
                return text != null && value != null && text.equals(value.toString());
            case "in":
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                return text != null && values.stream().anyMatch(v -> v != null && text.equals(v.toString()));
            case "like":
                String regex = Pattern.quote(value.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return text != null && text.matches(regex);
            // Any compare type other than "=", "in" or "like" throws in this stub, unlike the
            // platform's QFilter, which also takes comparisons such as ">", "<" and "!=".
            default:
                throw new IllegalArgumentException("compare type not supported: " + compare);
        }
    }
}
