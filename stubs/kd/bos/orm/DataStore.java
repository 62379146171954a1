// Stand-in for the host platform, written from this project's calls.
package kd.bos.orm;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

/**
 * The in-memory database: stored rows per entity name, loaded from a data file.
 */
public class DataStore {
    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();
    private static long lastId = 10_000_000L;

    /**
     * Loads a data file: yyyy-MM-dd text is a date, a number with a point a BigDecimal, a whole
     * number a Long, an object a referenced object, an array of objects an entry.
     */
    public static void load(String path) {
        try {
            JsonNode root = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
                    .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true)).readTree(new File(path));
            root.fields().forEachRemaining(entity -> {
                JsonNode value = entity.getValue();
                if ("@context".equals(entity.getKey())) {
                    List<Long> orgs = new ArrayList<>();
                    value.path("orgs").forEach(org -> orgs.add(org.asLong()));
                    RequestContext.set(value.path("userId").asLong(), value.path("orgId").asLong(), orgs);
                } else {
                    value.forEach(row -> save(entity.getKey(), toObject(entity.getKey(), row)));
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void clear() {
        ROWS.clear();
        EntityMetadataCache.clear();
    }

    /**
     * The live stored rows of an entity, never null.
     */
    public static List<DynamicObject> rows(String entity) {
        return ROWS.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    /**
     * Inserts the object, or replaces the stored one of the same id.
     */
    public static void save(String entity, DynamicObject object) {
        if (object.getPkValue() == null || DynamicObject.toLong(object.getPkValue()) == 0L) {
            object.set("id", newId());
        }
        List<DynamicObject> rows = rows(entity);
        rows.removeIf(row -> Objects.equals(row.getString("id"), object.getString("id")));
        rows.add(object);
    }

    public static synchronized long newId() {
        return ++lastId;
    }

    private static DynamicObject toObject(String typeName, JsonNode node) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(typeName));
        node.fields().forEachRemaining(field -> object.set(field.getKey(), toValue(field.getKey(), field.getValue())));
        if (object.getPkValue() == null) {
            object.set("id", newId());
        }
        return object;
    }

    private static Object toValue(String name, JsonNode value) {
        if (value.isObject()) {
            return toObject(name, value);
        }
        if (value.isArray()) {
            if (value.size() > 0 && !value.get(0).isObject()) {
                List<Object> list = new ArrayList<>();
                value.forEach(item -> list.add(toValue(name, item)));
                return list;
            }
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name), null);
            value.forEach(row -> rows.add(toObject(name, row)));
            return rows;
        }
        if (value.isNull()) {
            return null;
        }
        if (value.isBoolean()) {
            return value.booleanValue();
        }
        if (value.isIntegralNumber()) {
            return value.longValue();
        }
        if (value.isNumber()) {
            return value.decimalValue();
        }
        Object date = DynamicObject.toDate(value.asText());
        return value.asText().length() == 10 && date != null ? date : value.asText();
    }
}
