// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
    void load(Object pk);
}
