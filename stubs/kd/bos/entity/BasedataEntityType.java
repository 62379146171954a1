// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * Number and name are fixed simple properties here, whereas the platform takes them from the base
 * data's metadata.
 */
public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name, String caption) {
        super(name, caption);
        registerSimpleProperty(new DynamicSimpleProperty(getNumberProperty(), String.class, null));
        registerSimpleProperty(new DynamicSimpleProperty(getNameProperty(), String.class, null));
    }

    public String getNumberProperty() {
        return "number";
    }

    public String getNameProperty() {
        return "name";
    }
}
