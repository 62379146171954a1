// Stand-in for the host platform, written from this project's calls.
package kd.bos.form;

import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final AbstractFormPlugin plugin;
    private Map<String, String> operateOption;

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() { return callBackId; }
    public AbstractFormPlugin getPlugin() { return plugin; }
    public Map<String, String> getOperateOption() { return operateOption; }
    public void setOperateOption(Map<String, String> operateOption) { this.operateOption = operateOption; }
}
