// Stand-in for the host platform, written from this project's calls.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String caption;
    private Object pkId;
    private OperationStatus status;
    private CloseCallBack closeCallBack;
    private Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();

    public static FormShowParameter createFormShowParameter(Map<String, Object> parameter) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.formId = (String) parameter.get("formId");
        showParameter.pkId = parameter.get("pkId");
        return showParameter;
    }

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public Object getPkId() { return pkId; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }

    /** The app is the form id's prefix, "sar" for "sar_debtdetail". */
    public String getAppId() { return formId.split("_")[0]; }
    public String getServiceAppId() { return getAppId(); }
    public OperationStatus getStatus() { return status; }
    public void setStatus(OperationStatus status) { this.status = status; }
    public CloseCallBack getCloseCallBack() { return closeCallBack; }
    public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }
    public Map<String, Object> getCustomParams() { return customParams; }
    public void setCustomParams(Map<String, Object> customParams) { this.customParams = customParams; }
    public Object getCustomParam(String key) { return customParams.get(key); }
    public OpenStyle getOpenStyle() { return openStyle; }

    public static class OpenStyle {
        private ShowType showType;

        public ShowType getShowType() { return showType; }
        public void setShowType(ShowType showType) { this.showType = showType; }
    }
}
