// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity.operate.result;

public class OperationResult {
    private final boolean success;

    public OperationResult(boolean success) { this.success = success; }
    public boolean isSuccess() { return success; }
}
