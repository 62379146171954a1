// Stand-in for the host platform, written from this project's calls.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static void delete(String entity, QFilter[] filters) {
        DataStore.rows(entity).removeIf(row -> QFilter.testAll(filters, row));
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        delete(type.getName(), new QFilter("id", "in", pks).toArray());
    }
}
