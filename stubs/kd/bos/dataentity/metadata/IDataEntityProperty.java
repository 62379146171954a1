// Stand-in for the host platform, written from this project's calls.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    Object getValue(Object dataEntity);
}
