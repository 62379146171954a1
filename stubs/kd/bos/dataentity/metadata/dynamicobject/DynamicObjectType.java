// Stand-in for the host platform, written from this project's calls.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * The properties seen on its rows or registered, by name.
 */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        properties.put(property.getName(), property);
    }

    /**
     * The type of the rows of the entry with this name.
     */
    public DynamicObjectType entryType(String entryName) {
        return new DynamicObjectType(entryName);
    }
}
