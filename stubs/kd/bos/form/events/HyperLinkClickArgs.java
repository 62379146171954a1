// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.events;

public class HyperLinkClickArgs {
    /** The stand-in's list has no default hyperlink action to cancel. */
    public void setCancel(boolean cancel) { }
}
