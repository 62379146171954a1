// Stand-in for the host platform, written from this project's calls.
package kd.bos.mvc.list;

import java.util.*;

import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The rows of a list: copies of the entity's stored rows that pass the list's filters, in its order
 * ("f asc, g desc"). The list view sets entity, filters and order.
 */
public class ListDataProvider {
    String entity;
    List<QFilter> qFilters = new ArrayList<>();
    String orderBy;

    /** A page of copies, typed by a new type for each call. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectType type = new DynamicObjectType(entity);
        DynamicObjectCollection page = new DynamicObjectCollection(type, null);
        List<DynamicObject> rows = new ArrayList<>(matching());
        QueryServiceHelper.sort(rows, orderBy);
        rows.stream().skip(start).limit(limit).forEach(row -> page.add(row.copy(type)));
        return page;
    }

    public List<QFilter> getQFilters() { return qFilters; }
    public int getRealCount() { return matching().size(); }

    private List<DynamicObject> matching() {
        QFilter[] filters = qFilters.toArray(new QFilter[0]);
        return DataStore.rows(entity).stream().filter(row -> QFilter.testAll(filters, row)).toList();
    }
}
