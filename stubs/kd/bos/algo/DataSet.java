// Stand-in for the host platform, written from this project's calls.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Query rows read once, front to back.
 */
public class DataSet implements Iterator<Row>, Iterable<Row>, AutoCloseable {
    private final List<DynamicObject> rows;
    private final List<String> columns;
    private int position;

    public DataSet(List<DynamicObject> rows, List<String> columns) {
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rows.get(position++), columns);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /**
     * A new data set of the rows not read yet.
     */
    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows.subList(position, rows.size())), columns);
    }

    public int count(String field, boolean distinct) {
        List<DynamicObject> rest = rows.subList(position, rows.size());
        return distinct ? (int) rest.stream().map(row -> row.getString(field)).distinct().count() : rest.size();
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
