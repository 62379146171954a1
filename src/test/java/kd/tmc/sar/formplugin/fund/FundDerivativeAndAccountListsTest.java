/*
 * Checks lists that show one line per hash group. Derivative lines carry a year-to-date trading
 * volume and export to CSV after a confirm. Receivable and payable lines, chosen by the accountdc
 * custom parameter, sum their amounts and carry aging days. The last test reverses storage order
 * to show that grouping follows the account code and that a line takes its earliest booked row.
 */
package kd.tmc.sar.formplugin.fund;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.UrlUtil;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

/** Lists whose rows are one line per hash group: derivatives and receivable/payable accounts. */
class FundDerivativeAndAccountListsTest extends ReportListTestBase {

    @Test
    void derivativesOneLinePerHashWithYearToDateVolume() {
        // A single date filters on the report date, and two hash groups appear up to 2026-11-30.
        ListView list = open("sar_funderivative", "2026-11-30");
        assertEquals(2, list.getTotal());
        assertEquals(List.of("H1", "H2"), list.getRows().stream().map(row -> row.getString("hash")).toList());
        assertEquals("Group Co", row(list, "hash", "H1").getString("orgname"));
        // Volumes are checked by value, so the scale of the stored sum does not matter.
        assertAmount("350", row(list, "hash", "H1"), "ytdtradingvolume");
        assertAmount("80", row(list, "hash", "H2"), "ytdtradingvolume");
    }

    @Test
    void derivativesExportCsvAfterConfirm() throws Exception {
        ListView list = open("sar_funderivative", "2026-11-30");
        list.doOperation("exportlist_expt");
        // The confirm counts the lines to export, two here.
        assertEquals("当前操作将导出2张金融衍生业务，确定是否导出？", list.getConfirms().get(0).message());
        list.answerConfirm(MessageBoxResult.No);
        // Answering No leaves nothing downloaded; a later Yes on the same list then exports.
        assertEquals(List.of(), list.getDownloads());

        list.answerConfirm(MessageBoxResult.Yes);
        // The CSV comes as a direct download, so the list's own export file name stays unset.
        assertNull(list.getExportFileName());
        assertEquals("金融衍生业务_2026-11-30.csv", UrlUtil.getParam(list.getDownloads().get(0), "name"));
        List<String> lines = downloadedLines(list);
        // One header line plus one line per hash group gives three lines.
        assertEquals(3, lines.size());
        String first = lines.get(1);
        // The volume is the last column and is compared by value because its scale is not fixed,
        // while the columns before it must match exactly.
        int volume = first.lastIndexOf(',') + 1;
        assertEquals("1,,A01,Group Co,hedge,FX forward,forward,100,,,,", first.substring(0, volume));
        assertEquals(0, new BigDecimal(first.substring(volume)).compareTo(new BigDecimal(350)), first);
    }

    @Test
    void recePayAccountsSumAmountAndAgeByAccountSide() {
        // accountdc 1 opens receivables and -1 opens payables on the same form.
        ListView receivable = open("sar_reptpl_recepayaccount", Map.of("accountdc", "1"), "2026-11-30");
        assertEquals(2, receivable.getTotal());
        assertAccount(row(receivable, "hash", "R1"), "150", 90);
        assertAccount(row(receivable, "hash", "R2"), "70", 10);

        ListView payable = open("sar_reptpl_recepayaccount", Map.of("accountdc", "-1"), "2026-11-30");
        assertEquals(2, payable.getTotal());
        assertAccount(row(payable, "hash", "P1"), "500", 121);
        assertAccount(row(payable, "hash", "P2"), "40", 153);
    }

    /** Rows stored out of order: groups follow the account code, and a line shows its earliest booked row. */
    @Test
    void recePayAccountGroupsInAccountOrderFromEarliestRow() {
        // Reversing the stored rows checks that line order and the row shown do not depend on
        // storage order.
        Collections.reverse(DataStore.rows("sar_reptpl_recepayaccount"));
        ListView receivable = open("sar_reptpl_recepayaccount", Map.of("accountdc", "1"), "2026-11-30");
        assertEquals(List.of("R1", "R2"), receivable.getRows().stream().map(row -> row.getString("hash")).toList());
        DynamicObject first = receivable.getRows().get(0);
        // The first line shows its earliest booked row, 2026-09-01, while the amount and aging
        // stay those of the group.
        assertEquals(LocalDate.of(2026, 9, 1), LocalDate.ofInstant(first.getDate("bookeddate").toInstant(), ZoneId.systemDefault()));
        assertAccount(first, "150", 90);
    }

    private static void assertAccount(DynamicObject row, String amount, long agingDays) {
        assertAmount(amount, row, "amount");
        assertEquals(agingDays, row.getLong("agingdays"));
    }
}
