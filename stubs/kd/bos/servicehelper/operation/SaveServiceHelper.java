// Stand-in for the host platform, written from this project's calls.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {
    /**
     * Stores a copy of each object under its type's name.
     */
    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            String entity = object.getDataEntityType().getName();
            if (object.getPkValue() == null) {
                object.set("id", DataStore.newId());
            }
            DataStore.save(entity, object.copy(new DynamicObjectType(entity)));
        }
        return objects;
    }
}
