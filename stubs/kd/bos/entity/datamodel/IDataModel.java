// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Only the model methods this project calls are declared, a small part of the platform's
 * IDataModel.
 */
public interface IDataModel {
    DynamicObject getDataEntity();
    Object getValue(String name);
    Object getValue(String name, int row);
    void setValue(String name, Object value);
    void setValue(String name, Object value, int row);
    DynamicObjectCollection getEntryEntity(String entryKey);
    DynamicObject getEntryRowEntity(String entryKey, int row);
    int getEntryCurrentRowIndex(String entryKey);
    int createNewEntryRow(String entryKey);
    void deleteEntryData(String entryKey);
}
