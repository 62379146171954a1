/*
 * When a new form is created, it queries the enabled sar_paramsetting records and loads the first
 * one's id into the model, so the form opens on the existing parameter record. With no enabled
 * record, the blank new form stays.
 */
package kd.tmc.sar.formplugin.basicsetting;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class RecePayAccountParameterSettingFormPlugin extends AbstractBillPlugIn {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 默认加载参数信息
        DynamicObjectCollection ids = QueryServiceHelper.query
                ("sar_paramsetting", "id", new QFilter[]{new QFilter("enable", "=", true)});
        if (ids != null && ids.size() > 0) {
            IBillModel model = (IBillModel) this.getModel();
            model.load(ids.get(0).getLong("id"));
        }
    }
}
