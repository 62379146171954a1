// Stand-in for the host platform, written from this project's calls.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Whole stored objects, as copies typed by the entity's metadata; the field list is not needed.
 */
public class BusinessDataServiceHelper {

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        find(entity, filters).forEach(object -> result.put(object.getPkValue(), object));
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        return loadFromCache(entity, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, "id", new QFilter("id", "=", pk).toArray());
    }

    /**
     * The fields argument is ignored and whole objects are copied, whereas the platform's
     * loadSingle loads only the named properties.
     */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = find(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.rows(entity);
        if (rows.isEmpty()) {
            return List.of();
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        return rows.stream().filter(row -> QFilter.testAll(filters, row)).map(row -> row.copy(type))
                .collect(Collectors.toList());
    }
}
