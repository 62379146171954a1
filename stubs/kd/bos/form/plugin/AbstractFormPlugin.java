// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.*;

public class AbstractFormPlugin {
    private IFormView view;

    public IFormView getView() { return view; }
    public void setView(IFormView view) { this.view = view; }
    public IDataModel getModel() { return view.getModel(); }
    public <T extends Control> T getControl(String key) { return view.getControl(key); }
    public IPageCache getPageCache() { return view.getPageCache(); }

    /**
     * Does nothing in this stub; the platform adds this plugin as click listener to each named
     * control.
     */
    public void addClickListeners(String... keys) { }
    public void registerListener(EventObject e) { }
    public void afterCreateNewData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public void click(EventObject evt) { }
    public void closedCallBack(ClosedCallBackEvent event) { }
    public void confirmCallBack(MessageBoxClosedEvent event) { }
    public void beforeDoOperation(BeforeDoOperationEventArgs args) { }
    public void afterDoOperation(AfterDoOperationEventArgs args) { }
}
