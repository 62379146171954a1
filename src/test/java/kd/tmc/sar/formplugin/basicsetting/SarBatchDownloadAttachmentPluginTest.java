/*
 * Exercises the debt detail list's downloadattach operation. The confirm text depends on whether
 * headers, entry rows or merged rows are selected. The ZIP is named by the submit org's central
 * serial number and firm name and holds one folder per bill number. Tips replace the confirm when
 * nothing can be downloaded or a count or size limit is exceeded, and an error is shown when a
 * file cannot be read. Helpers select rows by bill number or entry id, add panel attachments to
 * bill 5003, and list the entries of the last ZIP downloaded.
 */
package kd.tmc.sar.formplugin.basicsetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.UrlUtil;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

class SarBatchDownloadAttachmentPluginTest {

    @BeforeEach
    void load() {
        DataStore.clear();
        DataStore.load("example/data.json");
    }

    @AfterEach
    void clearLimit() {
        // The size limit is a system property, so it is cleared after each test to keep it from
        // leaking into the next one.
        System.clearProperty("maxdownloadsize");
    }

    @Test
    void downloadsZipOfSelectedBillsNamedBySerialAndFirm() throws IOException {
        ListView list = run(false, "ZWMX-2026-001", "ZWMX-2026-002");
        assertEquals("是否要下载勾选单据头的所有附件？", list.getConfirms().get(0).message());
        list.answerConfirm(MessageBoxResult.Yes);
        // The archive is named serial.firm from the enabled submit org setting, "012" and "Group
        // Co" here.
        assertEquals("012.Group Co.zip", UrlUtil.getParam(list.getDownloads().get(0), "name"));
        assertEquals(Set.of("ZWMX-2026-001/loan-contract.txt", "ZWMX-2026-001/receipt.txt", "ZWMX-2026-002/receipt.txt"),
                zipNames(list));

        // With every submit org setting removed, the name falls back to a fixed prefix followed by
        // a suffix the test does not pin down.
        DataStore.rows("sar_submitorgsetting").clear();
        list = run(false, "ZWMX-2026-001");
        list.answerConfirm(MessageBoxResult.Yes);
        assertTrue(UrlUtil.getParam(list.getDownloads().get(0), "name").startsWith("债务信息明细表_批量下载附件_"));
    }

    @Test
    void entryLevelTakesOnlySelectedEntryRowsAndMergedRowsTakeAll() throws IOException {
        // Selecting entry rows 5132 and 5133 of bill 5002 takes attachments from those entry rows
        // only, so header files are left out; a later test shows entry 5133 has none.
        ListView list = run(false, entry(5132L), entry(5133L));
        assertEquals("是否要下载勾选的源单信息的所有附件？", list.getConfirms().get(0).message());
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Set.of("ZWMX-2026-002/bond-prospectus.txt"), zipNames(list));

        // In merged-row mode, selecting a bill takes its header and entry attachments together, so
        // the ZIP holds both sets.
        list = run(true, "ZWMX-2026-001", "ZWMX-2026-002");
        assertEquals("是否要下载勾选单据的所有附件？", list.getConfirms().get(0).message());
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Set.of("ZWMX-2026-001/loan-contract.txt", "ZWMX-2026-001/receipt.txt", "ZWMX-2026-002/receipt.txt",
                "ZWMX-2026-001/repayment-plan.txt", "ZWMX-2026-002/bond-prospectus.txt"), zipNames(list));
    }

    @Test
    void billWithoutAttachmentsIsListedAndNoDownloadsNothing() {
        // Bill 5003 has no header attachments, so the confirm detail lists its number after a CRLF
        // and asks whether to download the rest.
        ListView list = run(false, "ZWMX-2026-001", "ZWMX-2026-002", "ZWMX-2026-003");
        assertEquals("以下单据的单据头无附件，是否要下载其余单据头的附件？", list.getConfirms().get(0).message());
        assertEquals("无附件单据的单据编号如下：\r\nZWMX-2026-003", list.getConfirms().get(0).detail());
        // Answering No downloads nothing.
        list.answerConfirm(MessageBoxResult.No);
        assertEquals(List.of(), list.getDownloads());
    }

    @Test
    void nothingToDownloadGivesTipWithoutConfirm() {
        // Each selection mode has its own tip, and no confirm is raised when nothing can be
        // downloaded.
        assertEquals(List.of("勾选的单据头上不存在附件，请重新选择。"), run(false, "ZWMX-2026-003").getTips());
        assertEquals(List.of("勾选的源单信息上不存在附件，请重新选择。"), run(false, entry(5133L)).getTips());
        assertEquals(List.of("勾选单据上不存在附件，请重新选择。"), run(true, "ZWMX-2026-003").getTips());
    }

    @Test
    void refusesMoreThan1000FilesAndMoreThanMaxDownloadSize() {
        // With 1000 files there is still one confirm. The 1001st file goes over the count limit
        // and turns the confirm into a tip.
        for (int i = 0; i < 1000; i++) {
            attach("x.txt", 1);
        }
        assertEquals(1, run(false, "ZWMX-2026-003").getConfirms().size());
        attach("x.txt", 1);
        ListView list = run(false, "ZWMX-2026-003");
        assertEquals(List.of("选择下载的文件总数为1001，超出单次下载文件总数最大值1000个，下载失败，建议您分批下载。"), list.getTips());
        assertEquals(List.of(), list.getConfirms());

        // The small files are removed so the size checks see only the big one.
        DataStore.rows("bos_attachment").removeIf(row -> "5003".equals(row.getString("finterid")));
        // 1073741825 bytes is 1024 * 1024 * 1024 + 1, one byte over the default 1024 MB limit.
        DynamicObject big = attach("big.txt", 1073741825);
        assertTrue(run(false, "ZWMX-2026-003").getTips().get(0).startsWith("选择下载的文件大小为1024MB，超出单次文件下载最大值1024MB"));
        // The property sets the limit in MB. At 1, exactly 1048576 bytes passes and 1048577 bytes
        // is refused, with a tip naming the system parameter that holds the limit.
        System.setProperty("maxdownloadsize", "1");
        big.set("fattachmentsize", 1048576L);
        assertEquals(1, run(false, "ZWMX-2026-003").getConfirms().size());
        big.set("fattachmentsize", 1048577L);
        list = run(false, "ZWMX-2026-003");
        assertEquals(List.of("选择下载的文件大小为1MB，超出单次文件下载最大值1MB，下载失败，建议您分批下载，"
                + "或前往公共设置-系统参数-附件图片参数-附件下载限制-附件批量下载大小限制修改设置值。"), list.getTips());
        assertEquals(List.of(), list.getConfirms());
    }

    @Test
    void unreadableFileGivesErrorAndNoDownload() {
        // The test expects missing.txt to be unreadable, so building the ZIP fails after Yes and
        // no download is offered.
        attach("missing.txt", 1);
        ListView list = run(false, "ZWMX-2026-003");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("生成ZIP文件失败，请查日志分析。"), list.getErrors());
        assertEquals(List.of(), list.getDownloads());
    }

    /** Opens the bill list, selects the rows (a bill number or an entry row) and runs downloadattach. */
    private static ListView run(boolean mergeRow, Object... selected) {
        // Each run opens a new list. A String picks the first row with that bill number and fails
        // if none matches, while any other value, such as an entry ListSelectedRow, is selected as
        // given.
        ListView list = ListView.open("sar_debtdetail");
        list.setMergeRow(mergeRow);
        list.select(List.of(selected).stream().map(s -> s instanceof String no ? list.getRows().stream()
                .filter(row -> no.equals(row.getString("billno"))).findFirst().orElseThrow() : s).toArray());
        list.doOperation("downloadattach");
        return list;
    }

    /** A selected src_entryentity row of bill 5002. */
    private static ListSelectedRow entry(long entryId) {
        // Bill 5002's pk paired with an entry id selects a single src_entryentity row.
        return new ListSelectedRow(5002L, "src_entryentity", entryId);
    }

    /** A panel attachment of bill 5003 whose url names a file in example/files. */
    private static DynamicObject attach(String name, long size) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("bos_attachment"));
        row.set("fbilltype", "sar_debtdetail");
        row.set("finterid", "5003");
        row.set("ffileid", "example/files/" + name);
        row.set("fattachmentname", name);
        row.set("fattachmentsize", size);
        // Saved rows join the data store, so later runs of the operation see them.
        DataStore.save("bos_attachment", row);
        return row;
    }

    private static Set<String> zipNames(ListView list) throws IOException {
        // Only the last download is read, so a test that runs the operation twice inspects the
        // newest ZIP.
        String url = list.getDownloads().get(list.getDownloads().size() - 1);
        try (ZipFile zip = new ZipFile(CacheFactory.getCommonCacheFactory().getTempFileCache().getFile(url))) {
            // A TreeSet gives sorted names without duplicates, compared against Set.of without
            // regard to order.
            Set<String> names = new TreeSet<>();
            zip.stream().forEach(e -> names.add(e.getName()));
            return names;
        }
    }
}
