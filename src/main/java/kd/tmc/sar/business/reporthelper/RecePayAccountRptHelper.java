/*
 * Builds the receivable or payable account report from sar_reptpl_recepayaccount. getQueryQFilter
 * limits rows to the account codes stored in the enabled parameter setting and to booked dates up
 * to the report date. getCurrentPageDataCollection groups row ids by hash and merges each group on
 * the requested page into one row. executeReportExport runs the same merge over every group and
 * writes the result as CSV. Subclasses choose only the parameter field that holds the codes and
 * the report type that names the export file.
 */
package kd.tmc.sar.business.reporthelper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.sar.business.entityhelper.EntityFactory;
import kd.tmc.sar.business.entityhelper.ParamSettingEntity;
import kd.tmc.sar.common.enums.ReportTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 应收/应付账款报表：科目编码取自参数设置，同一 hash 的行合并为一行
 */
public abstract class RecePayAccountRptHelper extends ReportBaseHelper {
    private static final String ENTITY = "sar_reptpl_recepayaccount";
    /**
     * Sorting by account code, then booked date, fixes the order of the groups and decides which
     * row comes first in each group and gets copied.
     */
    private static final String ORDER_BY = "acntmcode asc, bookeddate asc";
    /**
     * The export row type gets one String property per name here, and only these fields are copied
     * from the merged rows into the CSV.
     */
    private static final String[] EXPORT_FIELDS = {"orgcode", "orgname", "acntmcode", "acntmname", "asstactname",
            "currency", "amount", "bookeddate", "agingdays"};

    /**
     * 科目编码为参数设置中的编码之一，且记账日期不晚于报送日期
     */
    @Override
    public QFilter getQueryQFilter(Date date) {
        // defaultString turns a missing code setting into an empty string instead of null, so
        // split never receives null.
        String codes = StringUtils.defaultString(
                EntityFactory.getService(ParamSettingEntity.class).getParamInfo().get(getAccountCodeKey()));
        // Codes are stored comma separated. Trimming lets a setting such as "1122, 2202" match
        // both codes.
        List<String> codeList = Arrays.stream(codes.split(",")).map(String::trim).collect(Collectors.toList());
        return new QFilter("acntmcode", "in", codeList).and(new QFilter("bookeddate", "<=", date));
    }

    /**
     * 第 start 到 start+limit 个 hash 各生成一行：取首行的值，金额合计，账龄为最早记账日期到 date 的天数
     */
    public DynamicObjectCollection getCurrentPageDataCollection(DynamicObjectType type, DataSet dataSet, int start,
            int limit, Date date) {
        Map<String, List<Long>> hash2Ids = new LinkedHashMap<>();
        // try-with-resources closes the data set after every hash is read, including the one that
        // executeReportExport passes in.
        try (DataSet rows = dataSet) {
            for (Row row : rows) {
                // LinkedHashMap keeps hashes in first-seen order, so paging follows the query's
                // sort.
                hash2Ids.computeIfAbsent(row.getString("hash"), key -> new ArrayList<>()).add(row.getLong("id"));
            }
        }
        // Example: start 20 with limit 10 takes the 21st to 30th hash groups. Fewer groups give a
        // shorter or empty page.
        List<List<Long>> page = hash2Ids.values().stream().skip(start).limit(limit).collect(Collectors.toList());
        List<Long> ids = page.stream().flatMap(List::stream).collect(Collectors.toList());
        Map<Long, DynamicObject> id2Row = new HashMap<>(ids.size());
        // Loads only this page's rows, in one call, keyed by id for the merge below.
        BusinessDataServiceHelper.loadFromCache(ENTITY, new QFilter[] {new QFilter("id", "in", ids)}).values()
                .forEach(row -> id2Row.put(row.getLong("id"), row));
        // The result uses the caller's type, so copyValues transfers only the fields that type
        // declares.
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (List<Long> group : page) {
            DynamicObject row = result.addNew();
            copyValues(id2Row.get(group.get(0)), row);
            BigDecimal amount = BigDecimal.ZERO;
            // earliest starts at the report date and only moves earlier, so agingdays is never
            // negative.
            Date earliest = date;
            for (Long id : group) {
                amount = amount.add(id2Row.get(id).getBigDecimal("amount"));
                Date bookedDate = id2Row.get(id).getDate("bookeddate");
                // Example: rows booked 30 and 21 days before the report date, with amounts 100 and
                // 50, give amount 150 and agingdays 30.
                earliest = bookedDate.before(earliest) ? bookedDate : earliest;
            }
            row.set("amount", amount);
            // Days are counted between calendar dates in the default time zone, so the time of day
            // does not change the count.
            row.set("agingdays", ChronoUnit.DAYS.between(localDate(earliest), localDate(date)));
        }
        return result;
    }

    /**
     * 导出报送日期的全部合并行为CSV
     *
     * @return 下载地址
     */
    public String executeReportExport(Date date, boolean flag) {
        DynamicObjectType type = new DynamicObjectType("queryplain");
        for (String field : EXPORT_FIELDS) {
            type.registerSimpleProperty(new DynamicSimpleProperty(field, String.class, null));
        }
        // Only id and hash are queried here. getCurrentPageDataCollection loads the full rows
        // itself.
        DataSet dataSet = QueryServiceHelper.queryDataSet("exportAllData", ENTITY, "id, hash",
                getQueryQFilter(date).toArray(), ORDER_BY);
        Map<String, String> params = new HashMap<>(2);
        params.put("enddate", DateUtils.formatString(date, "yyyy-MM-dd"));
        params.put("reporttype", getReportType().getValue());
        // Start 0 with Integer.MAX_VALUE puts every group on a single page.
        return RptExportCsvHelper.export(getCurrentPageDataCollection(type, dataSet, 0, Integer.MAX_VALUE, date),
                ENTITY, ENTITY + "_EXPT_S", params, flag);
    }

    private static LocalDate localDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * @return 参数设置中科目编码的字段名
     */
    protected abstract String getAccountCodeKey();

    /**
     * Its value fills the reporttype parameter, which names the exported file.
     */
    protected abstract ReportTypeEnum getReportType();
}
