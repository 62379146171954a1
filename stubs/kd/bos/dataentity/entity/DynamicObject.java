// Stand-in for the host platform, written from this project's calls.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A data row: values by property name, any property may be set. A path "a.b" reads through a
 * reference, "x_id" reads the id of reference x, and a missing value gives the type's default.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
        }
        // A name the type does not know gives its registered default or null here, while the
        // platform's DynamicObject throws for a property its entity type lacks.
        IDataEntityProperty property = type == null ? null : type.getProperty(name);
        return property instanceof DynamicSimpleProperty ? ((DynamicSimpleProperty) property).getDefaultValue() : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
        // An unknown name is registered on the type here so later reads find it, whereas the
        // platform rejects setting a property its entity type does not define.
        if (type != null && type.getProperty(name) == null) {
            type.registerSimpleProperty(new DynamicSimpleProperty(name, Object.class, null));
        }
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || (type != null && type.getProperty(name) != null);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        return toText(get(name));
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal value = toDecimal(get(name));
        return value == null ? BigDecimal.ZERO : value;
    }

    public Date getDate(String name) {
        return toDate(get(name));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /**
     * Gives the stored collection, or stores and gives a new empty one.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection collection = new DynamicObjectCollection(
                type == null ? new DynamicObjectType(name) : type.entryType(name), this);
        set(name, collection);
        return collection;
    }

    /**
     * Deep copy typed by the given type; entries take the type's entry types.
     */
    public DynamicObject copy(DynamicObjectType copyType) {
        DynamicObject copy = new DynamicObject(copyType);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectType entryType = copyType.entryType(key);
                DynamicObjectCollection rows = new DynamicObjectCollection(entryType, copy);
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy(entryType)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy(((DynamicObject) value).type);
            }
            copy.set(key, value);
        });
        return copy;
    }

    public static String toText(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }

    public static long toLong(Object value) {
        BigDecimal decimal = toDecimal(value);
        return decimal == null ? 0L : decimal.longValue();
    }

    /**
     * Numbers, numeric text, booleans and references (by id) as a decimal; anything else null.
     */
    public static BigDecimal toDecimal(Object value) {
        if (value instanceof DynamicObject) {
            return toDecimal(((DynamicObject) value).getPkValue());
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof String && ((String) value).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) value).trim());
        }
        return null;
    }

    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(((String) value).substring(0, 10));
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
