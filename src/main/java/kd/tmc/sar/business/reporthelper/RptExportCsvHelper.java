/*
 * Writes a row collection as a UTF-8 CSV into the temporary file cache and returns its download
 * URL. The header and columns come from the collection's type, cell escapes each value, and the
 * file name comes from the reporttype and enddate parameters.
 */
package kd.tmc.sar.business.reporthelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

import org.apache.commons.lang3.StringUtils;

/**
 * 报表导出CSV
 */
public class RptExportCsvHelper {
    /**
     * The cached file stays available for one hour.
     */
    private static final int TIMEOUT_SECONDS = 3600;

    /**
     * 行写为CSV（表头为行类型的字段名，不含内码 id；日期为 yyyy-MM-dd），文件名为“数据项名_报送日期.csv”，
     * 存入临时文件缓存。entity、template、flag 为导出模板信息，列以行类型为准
     *
     * @param params reporttype 数据项名，enddate 报送日期
     * @return 下载地址
     */
    public static String export(DynamicObjectCollection rows, String entity, String template,
            Map<String, String> params, boolean flag) {
        List<String> fields = new ArrayList<>(rows.getDynamicObjectType().getProperties().keySet());
        // Drops the internal id column if the type has one; otherwise nothing changes.
        fields.remove("id");
        StringBuilder csv = new StringBuilder(String.join(",", fields)).append('\n');
        for (DynamicObject row : rows) {
            csv.append(fields.stream().map(field -> cell(row.getString(field))).collect(Collectors.joining(",")))
                    .append('\n');
        }
        // Example: reporttype R and enddate 2000-01-31 give the name R_2000-01-31.csv.
        String fileName = params.get("reporttype") + "_" + params.get("enddate") + ".csv";
        return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(fileName,
                new ByteArrayInputStream(csv.toString().getBytes(StandardCharsets.UTF_8)), TIMEOUT_SECONDS);
    }

    private static String cell(String value) {
        // A value containing a comma, quote or newline is wrapped in quotes, with inner quotes
        // doubled, so a"b,c becomes "a""b,c".
        if (StringUtils.containsAny(value, ',', '"', '\n')) {
            return '"' + value.replace("\"", "\"\"") + '"';
        }
        // A null value becomes an empty cell.
        return StringUtils.defaultString(value);
    }
}
