// Stand-in for the host platform, written from this project's calls.
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {
    private final List<String> businesskeys;

    public EntityEvent(List<String> businesskeys) { this.businesskeys = businesskeys; }
    public List<String> getBusinesskeys() { return businesskeys; }
}
