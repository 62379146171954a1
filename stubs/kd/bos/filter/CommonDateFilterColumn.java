// Stand-in for the host platform, written from this project's calls.
package kd.bos.filter;

/** A date column of the list's filter panel; its select dimension is 1401 (one date) or 1402 (a range). */
public class CommonDateFilterColumn extends FilterColumn {
    private final String selectDimension;

    public CommonDateFilterColumn(String fieldName, String selectDimension) {
        super(fieldName);
        this.selectDimension = selectDimension;
    }

    public String getSelectDimension() { return selectDimension; }

    /** The stand-in's filter panel is not drawn, so its default values are not kept. */
    public void setDefaultValue(Object value) { }
    public void setDefaultValues(Object[] values) { }
}
