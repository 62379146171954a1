// Stand-in for the host platform, written from this project's calls.
package kd.bos.filter;

public class FilterColumn {
    private final String fieldName;

    public FilterColumn(String fieldName) { this.fieldName = fieldName; }
    public String getFieldName() { return fieldName; }
}
