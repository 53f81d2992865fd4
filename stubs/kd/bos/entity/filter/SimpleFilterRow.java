/* Stand-in for the platform: one row of a filter condition. */
package kd.bos.entity.filter;

public class SimpleFilterRow {

    private String fieldName;
    private String compareType;

    public String getFieldName() {
        return fieldName;
    }

    public String getCompareType() {
        return compareType;
    }
}
