// Stand-in for the host platform, written from this project's calls.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);
    IDataModel getModel();
    IPageCache getPageCache();
    FormShowParameter getFormShowParameter();
    void showTipNotification(String message);
    void showErrorNotification(String message);
    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener callBack, Map<Integer, String> buttonNames, String customParam);
    void showForm(FormShowParameter parameter);
    void download(String url);
}
