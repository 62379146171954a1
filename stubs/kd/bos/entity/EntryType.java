// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType(String name, String caption) {
        super(name, caption);
    }
}
