/* Stand-in for the platform: the metadata of an entity or of an entry. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;
    private final LocaleString displayName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String displayName) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** A field: its type is "Integer", "Date" or null, and an entry has the metadata of its rows. */
    public record Property(String name, LocaleString displayName, String type, DynamicObjectType itemType)
            implements IDataEntityProperty {

        public String getName() {
            return name;
        }

        public LocaleString getDisplayName() {
            return displayName;
        }
    }

    public void addProperty(String name, String displayName, String type, DynamicObjectType itemType) {
        properties.put(name, new Property(name, new LocaleString(displayName), type, itemType));
    }
}
