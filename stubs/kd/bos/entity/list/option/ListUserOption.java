// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity.list.option;

public class ListUserOption {
    private boolean mergeRow;

    public boolean isMergeRow() { return mergeRow; }
    public void setMergeRow(boolean mergeRow) { this.mergeRow = mergeRow; }
}
