// Stand-in for the host platform, written from this project's calls.
package kd.bos.dataentity.metadata;

import java.util.Map;

public interface IDataEntityType {
    String getName();

    Map<String, IDataEntityProperty> getProperties();

    IDataEntityProperty findProperty(String name);
}
