// Stand-in for the host platform, written from this project's calls.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One row of a DataSet, read by column name or by position in the select list.
 */
public class Row {
    private final DynamicObject values;
    private final List<String> columns;

    Row(DynamicObject values, List<String> columns) {
        this.values = values;
        this.columns = columns;
    }

    public Object get(String column) {
        return values.get(column);
    }

    public Object get(int index) {
        return get(columns.get(index));
    }

    public Long getLong(String column) {
        return values.getLong(column);
    }

    public Long getLong(int index) {
        return getLong(columns.get(index));
    }

    public String getString(String column) {
        return values.getString(column);
    }

    public String getString(int index) {
        return getString(columns.get(index));
    }

    public BigDecimal getBigDecimal(String column) {
        return values.getBigDecimal(column);
    }

    public BigDecimal getBigDecimal(int index) {
        return getBigDecimal(columns.get(index));
    }

    public Date getDate(String column) {
        return values.getDate(column);
    }

    public Date getDate(int index) {
        return getDate(columns.get(index));
    }
}
