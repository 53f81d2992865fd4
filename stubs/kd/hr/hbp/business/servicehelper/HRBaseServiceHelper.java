/* Stand-in for the platform: reads the stored records of one entity; whole records come back. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject[] query(QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, filters);
    }

    /**
     * The select list is ignored here and whole records come back, unlike the platform, which
     * loads only the properties it names.
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, null, filters);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOne(filters);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(new QFilter[] {new QFilter("id", "=", pk)});
    }

    public boolean isExists(QFilter... filters) {
        return query(filters).length > 0;
    }
}
