/*
 * Checks the submit org setting form. It opens on the enabled record with its central serial
 * number, firm name and credit code. It refuses a serial that is not three digits by blanking it
 * with a tip, and stays blank when no record is enabled.
 */
package kd.tmc.sar.formplugin.basicsetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

class SubmitOrgSettingFormPluginTest {

    @BeforeEach
    void load() {
        DataStore.clear();
        DataStore.load("example/data.json");
    }

    @Test
    void opensOnEnabledRecordAndRefusesSerialNotThreeDigits() {
        FormView view = FormView.open("sar_submitorgsetting");
        IDataModel model = view.getModel();
        assertEquals(List.of("6001", "012", "Group Co", "91110000000000000X"), Arrays.asList(model.getDataEntity().getString("id"),
                model.getValue("centralserialnumber"), model.getValue("ffirmname"), model.getValue("uniformsocialcreditcode")));
        // "12" has only two digits, so it is cleared to an empty string and a tip is raised.
        model.setValue("centralserialnumber", "12");
        assertEquals("", model.getValue("centralserialnumber"));
        // "012" is accepted, and the tips list still holds only one message, so a valid value adds
        // none.
        model.setValue("centralserialnumber", "012");
        assertEquals("012", model.getValue("centralserialnumber"));
        assertEquals(List.of("“央企序号”必须为3位数字，请检查。"), view.getTips());
    }

    @Test
    void staysBlankWhenNoRecordIsEnabled() {
        // With the stored record disabled, the form has nothing to open on and the serial stays
        // null rather than empty.
        DataStore.rows("sar_submitorgsetting").get(0).set("enable", false);
        assertNull(FormView.open("sar_submitorgsetting").getModel().getValue("centralserialnumber"));
    }
}
