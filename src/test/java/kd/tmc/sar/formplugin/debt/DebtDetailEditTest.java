/*
 * Exercises the debt detail edit form. It covers the defaults for fund org, currency and report
 * period, and the period being recalculated when the business date changes. It picks a bond or
 * loan bill from a filtered list and checks the fields and amounts copied from it, and that the
 * creditor is required only for loans. It also checks that picked values are cleared when the bill
 * type or fund org changes. Helpers close the shown list with a chosen id, read fields as text and
 * compare amounts without regard to scale.
 */
package kd.tmc.sar.formplugin.debt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

class DebtDetailEditTest {
    private FormView view;
    private IDataModel model;
    private DynamicObject data;

    @BeforeEach
    void open() {
        DataStore.clear();
        DataStore.load("example/data.json");
        view = FormView.open("sar_debtdetail");
        model = view.getModel();
        data = model.getDataEntity();
    }

    @Test
    void newReportPicksBondFromFilteredListAndFillsReport() {
        // A new report starts with fund org 6601, currency 6501 and a period starting on the first
        // of the current month, the monthly default.
        assertEquals(List.of("6601", "6501", LocalDate.now().withDayOfMonth(1).toString()),
                texts("fundorg", "upcurrency", "reportperiod_startdate"));
        // Changing bizdate recalculates the period: December 2026 runs from the 1st to the 31st.
        model.setValue("bizdate", date("2026-12-16"));
        assertEquals(List.of("2026-12-01", "2026-12-31"), texts("reportperiod_startdate", "reportperiod_enddate"));
        view.click("debtbillno");
        // The list opened from debtbillno holds only BOND-001 and BOND-002.
        assertEquals(List.of("BOND-001", "BOND-002"), view.shownListRows().stream().map(r -> r.getString("billno")).toList());
        // Closing the shown list with bill 7001 copies that bill into the report, including a
        // src_entryentity row that carries its number.
        pick(7001L);
        assertEquals(List.of("BOND-001", "bond", "100", "2026-03-01", "2026-12-20", "2026-12-20"),
                texts("debtbillno", "debttype", "debtorg", "debtbizdata", "expiredate", "currentexpiredate"));
        assertEquals("BOND-001", model.getEntryRowEntity("src_entryentity", 0).getString("src_billno"));
        // Amounts are compared by value, so 3.5 matches 3.50.
        assertAmounts("debtcapitalamt", "5000000", "debtinterestrate", "3.5", "currentexpireamt", "4000000");
        // A bond bill does not make creditortext required.
        assertFalse(view.getMustInputs().contains("creditortext"));
    }

    @Test
    void loanListDropsInternalAndOtherUnitCreditorsAndNeedsCreditorUntilBondAgainClearsReport() {
        model.setValue("bizdate", date("2026-12-16"));
        // Switching to loans makes the creditor required before any bill is picked.
        model.setValue("billtype", "cfm_loanbill");
        assertTrue(view.getMustInputs().contains("creditortext"));
        view.click("debtbillno");
        // The loan list holds LOAN-001 alone.
        assertEquals(List.of("LOAN-001"), view.shownListRows().stream().map(r -> r.getString("billno")).toList());
        pick(7101L);
        assertEquals(List.of("loan", "100", "Bank of Example", "2026-12-31"),
                texts("debttype", "debtorg", "creditortext", "currentexpiredate"));
        assertAmounts("debtcapitalamt", "2000000", "debtinterestrate", "4.2", "currentexpireamt", "1500000");
        // Switching back to bonds clears every picked field and the source entry, and leaves only
        // currentexpireamt and currentexpiredate required.
        model.setValue("billtype", "cfm_loanbill_bond");
        assertEquals(Arrays.asList(null, null, null, null, null),
                texts("debtbillno", "debttype", "debtorg", "creditortext", "currentexpiredate"));
        assertEquals(Set.of("currentexpireamt", "currentexpiredate"), view.getMustInputs());
        assertEquals(0, model.getEntryEntity("src_entryentity").size());
    }

    @Test
    void otherFundOrgDropsBillAndTakesApplyAllCurrency() {
        // Changing the fund org to the newly saved 6602 resets upcurrency to 6502 and clears the
        // bill number set under 6601.
        DataStore.save("mon_reportfundorg", row("mon_reportfundorg", 6602L, "insystem", true));
        model.setValue("debtbillno", "BOND-001");
        model.setValue("fundorg", 6602L);
        assertEquals(Arrays.asList("6502", null), texts("upcurrency", "debtbillno"));
    }

    @Test
    void billListNeedsFundOrgInSystem() {
        // Without a fund org, clicking debtbillno gives a tip instead of a list.
        model.setValue("fundorg", null);
        view.click("debtbillno");
        assertEquals(1, view.getTips().size());
        // With the fund org not in the system, upcurrency stays null and no list is shown.
        DataStore.rows("mon_reportfundorg").get(0).set("insystem", false);
        model.setValue("fundorg", 6601L);
        view.click("debtbillno");
        assertEquals(Arrays.asList(null, List.of()), Arrays.asList(data.get("upcurrency"), view.getShownForms()));
    }

    @Test
    void debtOrgLookupLimitedToAuthorizedOrgs() {
        // Org 102 exists but the lookup still offers only 100 and 101.
        DataStore.save("bos_org", row("bos_org", 102L, "name", "Outside Co"));
        assertEquals(List.of("100", "101"), view.lookup("debtorg").stream().map(r -> r.getString("id")).toList());
    }

    @Test
    void sourceLinkOpensMatchingBillReadOnly() {
        model.createNewEntryRow("src_entryentity");
        model.setValue("src_billno", "BOND-002", 0);
        // A source number that matches bond 7002 opens it in view mode. "NONE" matches nothing, so
        // the second click opens no form and the count stays at one.
        view.hyperLinkClick("src_entryentity", 0);
        model.setValue("src_billno", "NONE", 0);
        view.hyperLinkClick("src_entryentity", 0);
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(List.of(1, "cfm_loanbill_bond", "7002", OperationStatus.VIEW),
                Arrays.asList(shown.size(), shown.get(0).getFormId(), shown.get(0).getPkId(), shown.get(0).getStatus()));
    }

    @Test
    void quarterPeriod() {
        // Quarter mode on 2026-11-16 gives 2026-10-01 to 2026-12-31.
        DataStore.rows("mon_largeparamset").get(0).set("reportperiod", "quarter");
        model.setValue("bizdate", date("2026-11-16"));
        assertEquals(List.of("2026-10-01", "2026-12-31"), texts("reportperiod_startdate", "reportperiod_enddate"));
    }

    private void pick(long id) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(id));
        // Closing the shown form with a selection stands for a user's pick in the list.
        view.closeShownForm(rows);
    }

    private List<String> texts(String... fields) {
        return Arrays.stream(fields).map(data::getString).toList();
    }

    private void assertAmounts(String... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            // compareTo ignores scale where equals would not, and the field name labels any
            // failure.
            assertEquals(0, new BigDecimal(fieldsAndValues[i + 1]).compareTo(data.getBigDecimal(fieldsAndValues[i])), fieldsAndValues[i]);
        }
    }

    private static DynamicObject row(String entity, long id, String field, Object value) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        row.set("id", id);
        row.set(field, value);
        return row;
    }

    private static Date date(String text) {
        // Dates are taken at local midnight, matching period dates that are set at midnight.
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
