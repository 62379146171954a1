// Stand-in for the host platform, written from this project's calls.
package kd.bos.algo;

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

    public Long getLong(String column) {
        return values.getLong(column);
    }

    public Long getLong(int index) {
        return getLong(columns.get(index));
    }

    public String getString(String column) {
        return values.getString(column);
    }
}
