// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity;

public class MainEntityType extends EntityType {
    public MainEntityType(String name, String caption) {
        super(name, caption);
    }
}
