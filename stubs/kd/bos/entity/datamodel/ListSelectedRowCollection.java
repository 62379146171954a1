// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Function;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    public Object[] getPrimaryKeyValues() { return values(ListSelectedRow::getPrimaryKeyValue); }
    public Object[] getEntryPrimaryKeyValues() { return values(ListSelectedRow::getEntryPrimaryKeyValue); }
    /**
     * Always empty here; the platform gathers selected subentry row keys.
     */
    public Object[] getSubEntryPrimaryKeyValues() { return new Object[0]; }

    private Object[] values(Function<ListSelectedRow, Object> key) {
        return stream().map(key).filter(Objects::nonNull).distinct().toArray();
    }
}
