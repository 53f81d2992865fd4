/* Stand-in for the platform: form metadata, registered by the runner or read from metadata/<number>.json. */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    private static final Map<String, JsonNode> REGISTERED = new LinkedHashMap<>();

    public static void register(String number, JsonNode metadata) {
        REGISTERED.put(number, metadata);
    }

    public static void clear() {
        REGISTERED.clear();
    }

    /** The forms that the runner registered. */
    public static Collection<MainEntityType> getRegisteredTypes() {
        List<MainEntityType> types = new ArrayList<>();
        REGISTERED.keySet().forEach(number -> types.add(getDataEntityType(number)));
        return types;
    }

    /** The metadata of a form, or null when none is known. */
    public static MainEntityType getDataEntityType(String number) {
        JsonNode node = REGISTERED.get(number);
        if (node == null) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + number + ".json")) {
                if (in == null) {
                    return null;
                }
                node = new ObjectMapper().readTree(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String parent = node.path("parent").asText(null);
        MainEntityType type = new MainEntityType(number, node.path("name").asText(number), parent);
        MainEntityType parentType = parent == null ? null : getDataEntityType(parent);
        if (parentType != null) {
            type.getProperties().putAll(parentType.getProperties());
        }
        addFields(type, node.path("fields"));
        return type;
    }

    private static void addFields(DynamicObjectType type, JsonNode fields) {
        fields.properties().forEach(field -> {
            JsonNode value = field.getValue();
            DynamicObjectType itemType = null;
            if (value.has("fields")) {
                itemType = new DynamicObjectType(field.getKey(), value.path("name").asText());
                addFields(itemType, value.get("fields"));
            }
            String displayName = value.isTextual() ? value.asText() : value.path("name").asText();
            type.addProperty(field.getKey(), displayName, value.path("type").asText(null), itemType);
        });
    }
}
