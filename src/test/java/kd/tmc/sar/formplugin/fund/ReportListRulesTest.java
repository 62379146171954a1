/*
 * Checks rules that every report list shares. Without a submit org setting, or for receivables and
 * payables without parameter settings, the list shows a tip and no rows; a report date after today
 * also gives a tip. Export file names are built from serial, firm, list name, 01 and the date, and
 * each export row is filled with the date, credit code and firm name. Hyperlinks open the source
 * bill read-only, and business events delete rows.
 */
package kd.tmc.sar.formplugin.fund;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bill.OperationStatus;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

/** The rules of the base report list that every list rests on. */
class ReportListRulesTest extends ReportListTestBase {

    @Test
    void noSubmitOrgSettingShowsTipAndNoRows() {
        DataStore.rows("sar_submitorgsetting").clear();
        for (String formId : List.of("sar_reptpl_guarantee", "sar_funderivative")) {
            ListView list = open(formId, "2026-11-30");
            // Both lists show the same tip and have neither rows nor a total.
            assertTrue(list.getTips().contains("当前报送组织为空，请在“报送组织设置”中维护。"), formId);
            assertEquals(List.of(0, 0), List.of(list.getRows().size(), list.getTotal()), formId);
        }
        ListView list = open("sar_reptpl_guarantee", "2026-11-30");
        // Export still runs without a submit org and leaves serial and firm blank between the
        // underscores.
        list.doOperation("exportlist_expt");
        assertEquals("__保函_01_2026-11-30", list.getExportFileName());
    }

    @Test
    void futureReportDateRefused() {
        // Tomorrow's date is refused; the rule is less than or equal, so today would pass.
        ListView list = open("sar_reptpl_guarantee", LocalDate.now().plusDays(1).toString());
        assertTrue(list.getTips().contains("数据报送日期必须小于等于当前自然日期。"));
        assertEquals(0, list.getTotal());
    }

    @Test
    void recePayAccountsNeedParamSetting() {
        DataStore.rows("sar_paramsetting").clear();
        ListView list = open("sar_reptpl_recepayaccount", Map.of("accountdc", "1"), "2026-11-30");
        assertTrue(list.getTips().contains("查询失败，请先进行应收应付账款参数设置。"));
        assertEquals(0, list.getTotal());
    }

    @Test
    void exportNamesFileAfterSubmitOrgAndFillsRows() {
        ListView list = open("sar_reptpl_guarantee", "2026-11-30");
        list.doOperation("exportlist_expt");
        // The parts are joined by underscores: serial 012, firm Group Co, list name, 01 and the
        // report date.
        assertEquals("012_Group Co_保函_01_2026-11-30", list.getExportFileName());
        assertEquals(List.of(2001L, 2002L), ids(list.getExportRows()));
        // Each export row takes the report date and the submit org's credit code and firm name.
        list.getExportRows().forEach(row -> assertEquals(List.of("2026-11-30", "91110000000000000X", "Group Co"),
                Arrays.asList(row.getString("dayidx"), row.getString("comcode"), row.getString("comname"))));
    }

    @Test
    void hyperlinkOpensSourceBillReadOnly() {
        // Row 1101 on the bank lending list opens loan contract 1101 in view mode in a new main
        // tab.
        FormShowParameter shown = clickLink(open("sar_banklending", "2026-12-15"), 1101);
        assertEquals(List.of("cfm_loancontractbill", "1101", OperationStatus.VIEW, ShowType.MainNewTabPage),
                Arrays.asList(shown.getFormId(), shown.getPkId(), shown.getStatus(), shown.getOpenStyle().getShowType()));

        ListView noTarget = open("sar_cussuppbill", "2026-11-30");
        // The cussuppbill rows name no target bill, so a tip appears and nothing opens.
        noTarget.hyperLinkClick(noTarget.getRows().get(0));
        assertEquals(List.of("单据标识不存在。"), noTarget.getTips());
        assertEquals(List.of(), noTarget.getShownForms());
    }

    @Test
    void businessEventDeletesRows() {
        // Event id 2001 deletes row 2001 from the guarantee list, leaving 2002 and 2003.
        new SarGuaranteeBillPlugin().handleEvent(new EntityEvent(List.of("2001")));
        assertEquals(List.of(2002L, 2003L), ids(DataStore.rows("sar_reptpl_guarantee")));
        // For sar_apbond, the event ids 7001 and 7003 are not row ids, yet rows 1003 and 1004 are
        // what remain.
        new ApBondListPlugin().handleEvent(new EntityEvent(List.of("7001", "7003")));
        assertEquals(List.of(1003L, 1004L), ids(DataStore.rows("sar_apbond")));
        new SarBankAccountBillPlugin().handleEvent(new EntityEvent(List.of("1211")));
        assertEquals(List.of(1202L), ids(DataStore.rows("sar_bankaccountbill")));
        // A list that names no bill cannot delete.
        assertThrows(KDBizException.class, () -> new SarRecePayAccountListPlugin().handleEvent(new EntityEvent(List.of("2201"))));
    }
}
