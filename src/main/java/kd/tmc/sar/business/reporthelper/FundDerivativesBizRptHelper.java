/*
 * Shapes the financial derivatives report. Rows are queried from the start of the report date's
 * year up to the report date. handleCollection turns each prepared group into one output row,
 * carrying the group's first row and the summed amount as year-to-date volume.
 */
package kd.tmc.sar.business.reporthelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 金融衍生业务报表：同一 hash 的行合并为一行
 */
public class FundDerivativesBizRptHelper extends ReportBaseHelper {

    /**
     * 业务日期从当年1月1日到报送日期
     */
    @Override
    public QFilter getQueryQFilter(Date date) {
        Calendar yearStart = Calendar.getInstance();
        yearStart.setTime(date);
        // Sets midnight of the first day of that year in the default time zone, with milliseconds
        // cleared. Both range ends are inclusive, so a mid-year report date covers every day of
        // the year so far.
        yearStart.set(yearStart.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        yearStart.set(Calendar.MILLISECOND, 0);
        return getQueryQFilter(yearStart.getTime(), date);
    }

    /**
     * 第 start 到 start+limit 个分组各生成一行：取分组首行的值，本年累计交易量为分组金额合计；
     * 分组已按报送日期 date 过滤
     */
    public static void handleCollection(DynamicObjectCollection target, Map<String, List<DynamicObject>> groups,
            int start, int limit, Date date) {
        // Paging follows the map's iteration order, so the same groups land on the same page only
        // if that order is stable. A start past the last group adds no rows.
        groups.values().stream().skip(start).limit(limit).forEach(group -> {
            DynamicObject row = target.addNew();
            copyValues(group.get(0), row);
            row.set("ytdtradingvolume", group.stream().map(item -> item.getBigDecimal("amount"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add));
        });
    }
}
