// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.events;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryOfExportEvent {
    private final DynamicObject[] queryValues;

    public AfterQueryOfExportEvent(DynamicObject[] queryValues) { this.queryValues = queryValues; }
    public DynamicObject[] getQueryValues() { return queryValues; }
}
