// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * An attachment field: its value is a collection of rows whose "fbasedataid" holds name, url and size.
 */
public class AttachmentProp extends DynamicSimpleProperty {
    public AttachmentProp(String name) {
        super(name, Object.class, null);
    }
}
