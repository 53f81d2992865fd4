/* Stand-in for the platform: a filter condition, as its JSON text holds it. */
package kd.bos.entity.filter;

import java.util.List;

public class FilterCondition {

    private List<SimpleFilterRow> filterRow;

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }
}
