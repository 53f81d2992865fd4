/*
 * Stand-in for the platform: the start. It does the platform's part for one operation from a JSON
 * input (README.md): fills the store, the SQL databases and the metadata, creates the validator,
 * hands it the data entities, the operation key and the options, calls validate() and prints the
 * messages.
 */
package kd.bos.entity.validate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

public class ValidatorRunner {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void main(String[] args) throws Exception {
        run(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8)).forEach(System.out::println);
    }

    /** Runs one operation and returns the lines to print: one a message, then the count. */
    public static List<String> run(String json) throws IOException, ReflectiveOperationException {
        JsonNode input = MAPPER.readTree(json);
        BusinessDataServiceHelper.clear();
        EntityMetadataCache.clear();
        HRDBUtil.reset();
        input.path("metadata").properties().forEach(e -> EntityMetadataCache.register(e.getKey(), e.getValue()));
        input.path("database").properties().forEach(e -> {
            DynamicObjectType type = typeOf(e.getKey());
            e.getValue().forEach(record -> BusinessDataServiceHelper.save(e.getKey(), toObject(record, type)));
        });
        input.path("sql").properties().forEach(e -> e.getValue().forEach(sql ->
                HRDBUtil.execute(new DBRoute(e.getKey()), sql.asText())));
        String entity = input.get("entity").asText();
        DynamicObjectType entityType = typeOf(entity);
        List<ExtendedDataEntity> dataEntities = new ArrayList<>();
        for (JsonNode record : input.get("dataEntities")) {
            DynamicObject dataEntity = toObject(record, entityType);
            Object pk = dataEntity.getPkValue();
            dataEntity.getDataEntityState().setFromDatabase(
                    pk != null && BusinessDataServiceHelper.load(entity, new QFilter("id", "=", pk)).length > 0);
            dataEntities.add(new ExtendedDataEntity(dataEntity));
        }
        OperateOption option = new OperateOption();
        input.path("options").properties().forEach(e ->
                option.setVariableValue(e.getKey(), e.getValue().isTextual() ? e.getValue().asText() : e.getValue().toString()));

        AbstractValidator validator = (AbstractValidator) Class.forName(input.get("validator").asText())
                .getDeclaredConstructor().newInstance();
        validator.setInputs(input.get("operateKey").asText(), option, dataEntities.toArray(new ExtendedDataEntity[0]));
        String failure = null;
        try {
            validator.validate();
        } catch (RuntimeException e) {
            failure = "operation failed: " + e.getMessage();
        }
        List<String> lines = new ArrayList<>();
        for (AbstractValidator.Message message : validator.getMessages()) {
            String billNo = message.dataEntity().getBillNo();
            Object key = billNo == null || billNo.isEmpty() ? message.dataEntity().getBillPkId() : billNo;
            lines.add(message.level() + "\t" + key + "\t" + message.text());
        }
        if (failure != null) {
            lines.add(failure);
        }
        lines.add("messages: " + validator.getMessages().size());
        return lines;
    }

    /** The entity's metadata, read once for all its records; none known is an empty type. */
    private static DynamicObjectType typeOf(String entity) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        return type == null ? new DynamicObjectType(entity, entity) : type;
    }

    /** A JSON object is a record: an object in it a reference, an array of objects an entry. */
    private static DynamicObject toObject(JsonNode record, DynamicObjectType type) {
        DynamicObject object = new DynamicObject(type);
        record.properties().forEach(e -> {
            DynamicObjectType.Property property = (DynamicObjectType.Property) type.getProperties().get(e.getKey());
            String kind = property == null ? null : property.type();
            JsonNode value = e.getValue();
            if (value.isObject()) {
                object.set(e.getKey(), toObject(value, new DynamicObjectType(e.getKey(), e.getKey())));
            } else if (value.isArray() && (value.isEmpty() || value.get(0).isObject())) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                DynamicObjectType rowType = property == null || property.itemType() == null
                        ? new DynamicObjectType(e.getKey(), e.getKey()) : property.itemType();
                value.forEach(row -> rows.add(toObject(row, rowType)));
                object.set(e.getKey(), rows);
            } else if (value.isIntegralNumber()) {
                object.set(e.getKey(), "Integer".equals(kind) ? (Object) value.intValue() : (Object) value.longValue());
            } else if ("Date".equals(kind) && value.isTextual()) {
                object.set(e.getKey(), Date.from(LocalDateTime.parse(value.asText(), DATE_TIME)
                        .atZone(ZoneId.systemDefault()).toInstant()));
            } else {
                object.set(e.getKey(), MAPPER.convertValue(value, Object.class));
            }
        });
        return object;
    }
}
