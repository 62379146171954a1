package kd.tmc.sar.formplugin.fund;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

/** Loads the example data and opens report lists the way a user does. */
abstract class ReportListTestBase {
    @BeforeEach
    void loadData() {
        DataStore.clear();
        DataStore.load("example/data.json");
    }

    /** Opens the list, then filters it on one report date (1401) or on a start and end date (1402). */
    static ListView open(String formId, Map<String, Object> customParams, String... dates) {
        ListView list = ListView.open(formId, customParams);
        list.filterDate(dates.length > 1 ? "1402" : "1401", dates);
        return list;
    }

    static ListView open(String formId, String... dates) {
        return open(formId, Map.of(), dates);
    }

    static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("id")).toList();
    }

    static DynamicObject row(ListView list, String field, Object value) {
        return list.getRows().stream().filter(row -> value.toString().equals(row.getString(field))).findFirst().orElseThrow();
    }

    static void assertAmount(String expected, DynamicObject row, String field) {
        assertEquals(0, new BigDecimal(expected).compareTo(row.getBigDecimal(field)), field + " " + row.get(field));
    }

    /** The form the click on the row's hyperlink opened. */
    static FormShowParameter clickLink(ListView list, long id) {
        list.hyperLinkClick(row(list, "id", id));
        List<FormShowParameter> shown = list.getShownForms();
        return shown.get(shown.size() - 1);
    }

    /** The lines of the file downloaded last. */
    static List<String> downloadedLines(ListView list) throws IOException {
        String url = list.getDownloads().get(list.getDownloads().size() - 1);
        return Files.readAllLines(CacheFactory.getCommonCacheFactory().getTempFileCache().getFile(url).toPath());
    }
}
