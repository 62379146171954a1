// Stand-in for the host platform, written from this project's calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Flat query rows keyed by the select expressions ("org.number", "org.id as orgid"). A reference
 * selected alone gives its id; a field inside an entry gives one row per entry row.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        return select(entity, fields, filters, orderBy, -1, new ArrayList<>());
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String key, String entity, String fields, QFilter[] filters, String orderBy) {
        return queryDataSet(key, entity, fields, filters, orderBy, -1);
    }

    /**
     * The key argument is not used in this stub, whereas in the platform it names the resulting
     * algo DataSet.
     */
    public static DataSet queryDataSet(String key, String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<String> columns = new ArrayList<>();
        return new DataSet(select(entity, fields, filters, orderBy, top, columns), columns);
    }

    private static DynamicObjectCollection select(String entity, String fields, QFilter[] filters, String orderBy,
            int top, List<String> columns) {
        List<String> expressions = new ArrayList<>();
        for (String field : fields.split(",")) {
            String[] parts = field.trim().split("(?i)\\s+as\\s+");
            expressions.add(parts[0]);
            columns.add(parts[parts.length - 1]);
        }
        DynamicObjectType type = new DynamicObjectType(entity);
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        // The order reads the stored rows, so it may name fields that are not selected.
        List<DynamicObject> matching = new ArrayList<>(DataStore.rows(entity).stream()
                .filter(row -> QFilter.testAll(filters, row)).toList());
        sort(matching, orderBy);
        for (DynamicObject row : matching) {
            String entry = expressions.stream().map(expression -> expression.split("\\.")[0])
                    .filter(head -> row.get(head) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null || row.getDynamicObjectCollection(entry).isEmpty()
                    ? Collections.singletonList(null) : row.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                DynamicObject flat = new DynamicObject(type);
                for (int i = 0; i < expressions.size(); i++) {
                    String expression = expressions.get(i);
                    Object value = entry != null && expression.startsWith(entry + ".")
                            ? (entryRow == null ? null : entryRow.get(expression.substring(entry.length() + 1)))
                            : row.get(expression);
                    flat.set(columns.get(i), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                result.add(flat);
            }
        }
        if (top >= 0 && result.size() > top) {
            result.subList(top, result.size()).clear();
        }
        return result;
    }

    /**
     * Orders rows by "f asc, g desc"; missing values come first.
     */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.isBlank()) {
            return;
        }
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> byField = (a, b) -> {
                Object left = a.get(words[0]);
                Object right = b.get(words[0]);
                Integer compared = QFilter.compare(left, right);
                return compared != null ? compared : left == null ? (right == null ? 0 : -1) : 1;
            };
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        rows.sort(order);
    }
}
