/*
 * Keeps the centralserialnumber field to exactly three digits. When a new form is created, it
 * loads the first enabled sar_submitorgsetting record, so the user edits the existing settings
 * record rather than a blank one.
 */
package kd.tmc.sar.formplugin.basicsetting;

import java.util.EventObject;
import java.util.regex.Pattern;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SubmitOrgSettingFormPlugin extends AbstractBillPlugIn {

    /**
     * Pattern.matches tests the whole string, so "012" passes while "12" and "0123" fail.
     */
    private static final String NUMBER_PATTERN = "\\d{3}";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if ("centralserialnumber".equals(name)) {
            ChangeData[] changeSet = e.getChangeSet();
            String serialNumber = changeSet[0].getNewValue().toString();
            // An empty value is allowed; only a non-empty value that fails the pattern is
            // rejected.
            if (StringUtils.isNotEmpty(serialNumber) && !Pattern.matches(NUMBER_PATTERN, serialNumber)) {
                this.getView().showTipNotification(ResManager.loadKDString("“央企序号”必须为3位数字，请检查。", "SAR-W-016577","tmc-sar-formplugin", new Object[0]));
                // The empty value written back is skipped by the isNotEmpty check, so resetting
                // the field does not trigger the warning again.
                this.getModel().setValue("centralserialnumber", "");
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 默认加载参数信息
        DynamicObjectCollection ids = QueryServiceHelper.query
                ("sar_submitorgsetting", "id", new QFilter[]{new QFilter("enable", "=", true)});
        // If several records are enabled, only the first one returned is loaded.
        if (ids != null && ids.size() > 0) {
            IBillModel model = (IBillModel) this.getModel();
            model.load(ids.get(0).getLong("id"));
        }
    }
}
