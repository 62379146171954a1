// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final Object source;
    private List<QFilter> qFilters;
    private String orderBy;

    public SetFilterEvent(Object source, List<QFilter> qFilters) { this.source = source; this.qFilters = qFilters; }
    public Object getSource() { return source; }
    public List<QFilter> getQFilters() { return qFilters; }
    public void setCustomQFilters(List<QFilter> qFilters) { this.qFilters = qFilters; }
    public String getOrderBy() { return orderBy; }
    public void setOrderBy(String orderBy) { this.orderBy = orderBy; }
}
