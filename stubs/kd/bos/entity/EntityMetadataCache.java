// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.DataStore;

/**
 * Entity types from the form metadata, or for an entity only in the store, from its rows.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, EntityMetadataCache::build);
    }

    public static void clear() {
        TYPES.clear();
    }

    /**
     * A type is built from the FormMetadataCache map, or failing that from the stored rows, where
     * a billno value picks a bill type. The platform's cache loads the deployed entity metadata
     * instead.
     */
    private static MainEntityType build(String name) {
        Map<String, Object> meta = FormMetadataCache.getMeta(name);
        if (meta != null) {
            String caption = (String) meta.getOrDefault("caption", name);
            MainEntityType type = "bill".equals(meta.get("kind"))
                    ? new BillEntityType(name, caption, (String) meta.getOrDefault("billno", "billno"))
                    : new BasedataEntityType(name, caption);
            addFields(type, meta);
            return type;
        }
        List<DynamicObject> rows = DataStore.rows(name);
        if (rows.isEmpty()) {
            throw new KDException("Metadata not found: " + name);
        }
        return rows.get(0).containsProperty("billno") ? new BillEntityType(name, name, "billno")
                : new BasedataEntityType(name, name);
    }

    @SuppressWarnings("unchecked")
    private static void addFields(EntityType type, Map<String, Object> meta) {
        for (String key : new String[] {"refs", "mulrefs"}) {
            ((Map<String, Object>) meta.getOrDefault(key, Map.of())).keySet()
                    .forEach(field -> type.registerSimpleProperty(new DynamicSimpleProperty(field, DynamicObject.class, null)));
        }
        ((List<String>) meta.getOrDefault("fields", List.of()))
                .forEach(field -> type.registerSimpleProperty(new DynamicSimpleProperty(field, Object.class, null)));
        ((List<String>) meta.getOrDefault("attachments", List.of()))
                .forEach(field -> type.registerSimpleProperty(new AttachmentProp(field)));
        ((Map<String, Map<String, Object>>) meta.getOrDefault("entries", Map.of())).forEach((key, entryMeta) -> {
            String caption = (String) entryMeta.getOrDefault("caption", key);
            EntityType entry = type instanceof EntryType ? new SubEntryType(key, caption) : new EntryType(key, caption);
            addFields(entry, entryMeta);
            type.addEntity(entry);
        });
    }
}
