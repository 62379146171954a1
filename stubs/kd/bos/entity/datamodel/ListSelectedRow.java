// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String entryEntityKey;
    private final Object entryPrimaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) { this(primaryKeyValue, null, null); }

    public ListSelectedRow(Object primaryKeyValue, String entryEntityKey, Object entryPrimaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
        this.entryEntityKey = entryEntityKey;
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public Object getPrimaryKeyValue() { return primaryKeyValue; }
    public String getEntryEntityKey() { return entryEntityKey; }
    /**
     * Always null here, while the platform's selected row carries the subentry key when its list
     * shows subentry rows.
     */
    public Object getEntryPrimaryKeyValue() { return entryPrimaryKeyValue; }

    /** The stand-in's lists show no subentry rows. */
    public String getSubEntryEntityKey() { return null; }
}
