// Stand-in for the host platform, written from this project's calls.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * A condition on a property path; and/or change this filter and return it. A path into an entry
 * matches when any entry row matches, and a missing value matches nothing.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {true, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {false, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public boolean test(DynamicObject row) {
        boolean result = matches(row, property.split("\\."), 0);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = (Boolean) nest[0] ? result && other : result || other;
        }
        return result;
    }

    /**
     * True when every filter that is not null passes.
     */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    private boolean matches(DynamicObject row, String[] path, int index) {
        Object current = row.get(path[index]);
        if (index == path.length - 1) {
            return compareTo(current);
        }
        if (current instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) current).stream().anyMatch(entry -> matches(entry, path, index + 1));
        }
        return current instanceof DynamicObject && matches((DynamicObject) current, path, index + 1);
    }

    private boolean compareTo(Object current) {
        if (current == null) {
            return false;
        }
        Integer order = compare(current, value);
        switch (cp) {
            case "=":
                return order != null && order == 0;
            case "!=":
            case "<>":
                return order != null && order != 0;
            case ">":
                return order != null && order > 0;
            case ">=":
                return order != null && order >= 0;
            case "<":
                return order != null && order < 0;
            case "<=":
                return order != null && order <= 0;
            case "in":
                return values().stream().anyMatch(item -> Integer.valueOf(0).equals(compare(current, item)));
            case "not in":
                return values().stream().noneMatch(item -> Integer.valueOf(0).equals(compare(current, item)));
            // Only the comparisons above are supported, so any other compare type, such as "like",
            // throws here.
            default:
                throw new IllegalArgumentException("Unsupported compare type: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
    }

    /**
     * Compares by kind: references by id, numbers (and numeric text, booleans) by value, dates by
     * time, anything else as text; null when either side is null.
     */
    public static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Date || b instanceof Date) {
            Date left = DynamicObject.toDate(a);
            Date right = DynamicObject.toDate(b);
            return left == null || right == null ? null : left.compareTo(right);
        }
        BigDecimal left = DynamicObject.toDecimal(a);
        BigDecimal right = DynamicObject.toDecimal(b);
        if (left != null && right != null) {
            return left.compareTo(right);
        }
        return DynamicObject.toText(a).compareTo(DynamicObject.toText(b));
    }
}
