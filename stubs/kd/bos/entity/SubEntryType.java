// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity;

public class SubEntryType extends EntryType {
    public SubEntryType(String name, String caption) {
        super(name, caption);
    }
}
