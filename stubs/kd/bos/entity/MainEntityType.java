/* Stand-in for the platform: the metadata of a form; it may inherit a parent form's fields. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private final String parent;

    public MainEntityType(String name, String displayName, String parent) {
        super(name, displayName);
        this.parent = parent;
    }

    /** The number of the form this one inherits, or null. */
    public String getParent() {
        return parent;
    }
}
