// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity.filter;

public class ControlFilters {
    private final ControlFilter currentControlFilter;

    public ControlFilters(ControlFilter currentControlFilter) { this.currentControlFilter = currentControlFilter; }
    public ControlFilter getCurrentControlFilter() { return currentControlFilter; }
}
