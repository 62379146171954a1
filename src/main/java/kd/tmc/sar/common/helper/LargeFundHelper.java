/*
 * Works out the reporting period that contains a business date. The period is one calendar month,
 * or one quarter when the parameter's reportperiod is "quarter". Any other value, including none,
 * gives a month.
 */
package kd.tmc.sar.common.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * description: 大额资金报告期间计算
 */
public class LargeFundHelper {

    /**
     * 业务日期所在的月（参数 reportperiod 为 quarter 时为季）
     * @param bizDate 业务日期
     * @param paramSet 大额资金参数
     * @return reportperiod_startdate / reportperiod_enddate
     */
    public static Map<String, Date> calPeriod(Date bizDate, DynamicObject paramSet) {
        int months = "quarter".equals(paramSet.getString("reportperiod")) ? 3 : 1;
        Calendar cal = Calendar.getInstance();
        cal.setTime(bizDate);
        // Integer division snaps the month down to the period's first month, and the day is set to
        // the 1st at midnight. For 2026-11-16 in quarter mode, month index 10 / 3 * 3 = 9, which
        // gives 2026-10-01.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) / months * months, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Map<String, Date> period = new HashMap<>(4);
        period.put("reportperiod_startdate", cal.getTime());
        // Moving forward a full period and then back one day gives the last day at midnight, e.g.
        // 2026-10-01 + 3 months = 2027-01-01, minus one day = 2026-12-31; the end date has no time
        // of day.
        cal.add(Calendar.MONTH, months);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        period.put("reportperiod_enddate", cal.getTime());
        return period;
    }
}
