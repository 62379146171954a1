/*
 * Checks that the receivable/payable parameter form opens on the enabled record 6002, with
 * receivable account codes shown comma-joined as "1122,1123".
 */
package kd.tmc.sar.formplugin.basicsetting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

class RecePayAccountParameterSettingFormPluginTest {

    @Test
    void opensOnEnabledRecord() {
        DataStore.clear();
        DataStore.load("example/data.json");
        IDataModel model = FormView.open("sar_paramsetting").getModel();
        assertEquals(List.of("6002", "1122,1123", "2202"), Arrays.asList(model.getDataEntity().getString("id"),
                model.getValue("receacntcode"), model.getValue("payacntcode")));
    }
}
