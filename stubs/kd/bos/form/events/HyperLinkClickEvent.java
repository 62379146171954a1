// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.events;

public class HyperLinkClickEvent {
    private final int rowIndex;

    public HyperLinkClickEvent(int rowIndex) { this.rowIndex = rowIndex; }
    public int getRowIndex() { return rowIndex; }
}
