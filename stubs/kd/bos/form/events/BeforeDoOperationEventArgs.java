// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.events;

import kd.bos.form.operate.FormOperate;

public class BeforeDoOperationEventArgs {
    private final FormOperate source;
    private boolean cancel;

    public BeforeDoOperationEventArgs(FormOperate source) { this.source = source; }
    public Object getSource() { return source; }
    public boolean isCancel() { return cancel; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
}
