// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.events;

import kd.bos.form.IFormView;

public class ClosedCallBackEvent {
    private final IFormView view;
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(IFormView view, String actionId, Object returnData) {
        this.view = view;
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public IFormView getView() { return view; }
    public String getActionId() { return actionId; }
    public Object getReturnData() { return returnData; }
}
