// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * An entity of a form: the main entity or one of its entries, with its entries below it.
 */
public class EntityType extends DynamicObjectType {
    private final LocaleString displayName;
    private final Map<String, EntityType> children = new LinkedHashMap<>();
    private EntityType parent;

    public EntityType(String name, String caption) {
        super(name);
        this.displayName = new LocaleString(caption);
    }

    public void addEntity(EntityType child) {
        child.parent = this;
        children.put(child.getName(), child);
    }

    /**
     * This entity and every entity below it, by name.
     */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        children.values().forEach(child -> all.putAll(child.getAllEntities()));
        return all;
    }

    public Map<String, IDataEntityProperty> getFields() {
        return getProperties();
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public EntityType getParent() {
        return parent;
    }

    @Override
    public DynamicObjectType entryType(String entryName) {
        EntityType child = children.get(entryName);
        return child != null ? child : super.entryType(entryName);
    }
}
