/*
 * Opens each report list for a report date, or for a from/to range when two dates are given, and
 * checks which row ids appear and in what order. It then picks single rows by id and checks the
 * amounts, rates and flags the list has filled in, comparing amounts with assertAmount and text
 * columns as plain strings. Some tests also click a row's link and check which form and record it
 * opens. The two parameterized tests run one check over several lists, one CSV line per list.
 */
package kd.tmc.sar.formplugin.fund;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;

/** Each report list on the example data, with the columns its plug-in and helper work out. */
class ReportListsTest extends ReportListTestBase {

    @Test
    void apBondBalanceLessRepaymentsUpToReportDateAndFloatingRate() {
        // A single date is the report date. Row 1001 has had repayments up to that date taken off
        // its balance, and its dayidx column holds the report date itself.
        ListView list = open("sar_apbond", "2026-12-15");
        assertEquals(List.of(1001L, 1002L, 1003L), ids(list.getRows()));
        DynamicObject repaid = row(list, "id", 1001);
        assertAmount("4000000", repaid, "balance");
        assertEquals("2026-12-15", repaid.getString("dayidx"));
        assertAmount("400000", row(list, "id", 1002), "balance");
        assertAmount("3.45", row(list, "id", 1002), "interestrate");
        assertAmount("3000000", row(list, "id", 1003), "balance");
        // The link opens record 7001, not the row id 1001. The key is turned into text and parsed,
        // so it matches whether it comes back as a number or as text.
        assertEquals(7001L, Long.parseLong(clickLink(list, 1001).getPkId().toString()));
    }

    @Test
    void bankLendingUnpaidAmountAndFloatingRate() {
        ListView list = open("sar_banklending", "2026-12-15");
        assertEquals(List.of(1101L, 1102L), ids(list.getRows()));
        assertAmount("3500", row(list, "id", 1101), "balance");
        assertAmount("3.45", row(list, "id", 1101), "interestrate");
        assertAmount("3000", row(list, "id", 1102), "balance");
    }

    @Test
    void bankAccountLatestBalanceAndDataCheck() {
        ListView list = open("sar_bankaccountbill", "2026-12-15");
        DynamicObject recalculated = row(list, "id", 1201);
        assertAmount("12000", recalculated, "balancereceivable");
        assertEquals("2026-12-14", recalculated.getString("bankbalancedate"));
        // Datacheck "1" marks a row whose balance was recalculated. The balance date is the day
        // before the report date.
        assertEquals("1", recalculated.getString("datacheck"));
        DynamicObject zeroBalance = row(list, "id", 1202);
        // A zero-balance row fails the check: datacheck "0" with error message "A".
        assertEquals(List.of("0", "A"), Arrays.asList(zeroBalance.getString("datacheck"), zeroBalance.getString("errormsg")));
        assertEquals("am_accountbank", clickLink(list, 1201).getFormId());
        // This key is compared as text, unlike the parsed key in the bond test.
        assertEquals("1211", clickLink(list, 1201).getPkId());
    }

    @Test
    void contractAmountsRoundedAndLinkByBillType() {
        ListView list = open("sar_contractbill", "2026-11-01", "2026-11-30");
        assertEquals(List.of(1301L, 1302L), ids(list.getRows()));
        // Two-place amounts: 1301 shows 10.01 in total and 10.00 paid.
        assertAmount("10.01", row(list, "id", 1301), "totalallamount");
        assertAmount("10.00", row(list, "id", 1301), "paidallamount");
        assertEquals("conm_purcontract", clickLink(list, 1301).getFormId());
        // Rows of the same list link to different forms depending on each row's bill type.
        assertEquals("conm_salcontract", clickLink(list, 1302).getFormId());
    }

    @Test
    void fundSettleAmountsRoundedHalfUp() {
        ListView list = open("sar_fundsettlebill", "2026-12-15", "2026-12-15");
        assertEquals(List.of(1901L, 1902L), ids(list.getRows()));
        assertAmount("12.35", row(list, "id", 1901), "amount");
        // The two rows land on either side of the half-up rounding cut, 12.35 and 12.34.
        assertAmount("12.34", row(list, "id", 1902), "amount");
    }

    /** A recalculated row's balance is its amount less the flows up to the report date; the other row keeps its own. */
    @ParameterizedTest
    @CsvSource({
            "sar_reptpl_creditletter, 1411, 350, 1412, 400",
            "sar_findebtsbill, 1611, 600, 1612, 500",
            "sar_finvestbusinessrp, 1711, 6000, 1712, 2000",
            "sar_reptpl_security, 2401, 3000, 2402, 1000"})
    void balanceLessFlowsUpToReportDate(String formId, long recalculated, String balance, long kept, String keptBalance) {
        ListView list = open(formId, "2026-11-30");
        // The expected order puts the recalculated row first. For example, on the letter-of-credit
        // list row 1411 gets balance 350 and row 1412 keeps its own 400.
        assertEquals(List.of(recalculated, kept), ids(list.getRows()));
        assertAmount(balance, row(list, "id", recalculated), "balance");
        assertAmount(keptBalance, row(list, "id", kept), "balance");
    }

    /** Lists that only filter: the rows shown for the report date (or range), in list order. */
    @ParameterizedTest
    @CsvSource({
            "sar_reptpl_guarantee, 2026-11-30, 2001 2002",
            "sar_reptpl_receivablebill, 2026-11-30, 2301",
            "sar_vatinvoice, 2026-11-01 2026-11-30, 2501",
            "sar_payablebill, 2026-11-30, 2102 2101",
            "sar_cussuppbill, 2026-11-30, 1501 1504"})
    void rowsOfReportDate(String formId, String dates, String expectedIds) {
        // One date gives a report date and two give a range, as the VAT invoice line does.
        ListView list = open(formId, dates.split(" "));
        // Order is the list's, not by id: the payable list expects 2102 before 2101.
        assertEquals(Arrays.stream(expectedIds.split(" ")).map(Long::valueOf).toList(), ids(list.getRows()));
    }
}
