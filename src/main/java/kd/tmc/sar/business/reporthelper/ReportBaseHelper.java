/*
 * Shared base for the report helpers. It finds the rows flagged for recalculation, builds default
 * business-date filters that subclasses may override, and looks up effective interest rates. It
 * also sums flow amounts per source bill up to a date, and writes the recalculated balance, rate
 * and date onto bond and loan rows. The static methods hold no state; the maps that callers pass
 * in carry data between the query steps and fillRows.
 */
package kd.tmc.sar.business.reporthelper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 报表帮助类的父类：报表行带 org、bizdate、amount、balance、sourceid、isrecalculate
 */
public class ReportBaseHelper {

    /**
     * @return 这些行中需按报送日期重算（isrecalculate）的行id
     */
    public static Set<Long> getNeedSelectEntryIdsByIds(Set<Long> ids, String formId) {
        // Ids whose row lacks the isrecalculate flag, or that match no row of formId, drop out of
        // the result.
        QFilter[] filters = {new QFilter("id", "in", ids), new QFilter("isrecalculate", "=", true)};
        return QueryServiceHelper.query(formId, "id", filters).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 同 getNeedSelectEntryIdsByIds，取这些行的id
     */
    public static Set<Long> getNeedSelectEntryIds(List<DynamicObject> rows, String formId) {
        return getNeedSelectEntryIdsByIds(rows.stream().map(row -> row.getLong("id")).collect(Collectors.toSet()), formId);
    }

    /**
     * 业务日期不晚于报送日期
     */
    public QFilter getQueryQFilter(Date end) {
        // The report date is inclusive. FundDerivativesBizRptHelper and RecePayAccountRptHelper
        // replace this filter.
        return new QFilter("bizdate", "<=", end);
    }

    /**
     * 业务日期在起止日期之间
     */
    public QFilter getQueryQFilter(Date start, Date end) {
        // Both ends are inclusive.
        return new QFilter("bizdate", ">=", start).and(new QFilter("bizdate", "<=", end));
    }

    /**
     * 利率：各利率id取生效日期不晚于date的最近一条分录的 rate
     */
    public static void queryRate(Set<Long> rateIds, Date date, Map<Long, BigDecimal> rateId2rate) {
        // Holds, per rate id, the effective date of the rate chosen so far.
        Map<Long, Date> effectDates = new HashMap<>(rateIds.size());
        for (DynamicObject entry : QueryServiceHelper.query("bd_interestrate",
                "id, entryentity.effectdate as effectdate, entryentity.rate as rate",
                new QFilter[] {new QFilter("id", "in", rateIds)})) {
            long id = entry.getLong("id");
            Date effectDate = entry.getDate("effectdate");
            // Entries with no effective date, or one after date, are skipped. Among the rest, only
            // an entry later than the best so far replaces it, so the latest effective rate wins
            // whatever the query order. Example: a rate of 3.1 effective before date and 3.4
            // effective after it give 3.1.
            if (effectDate != null && !effectDate.after(date)
                    && (effectDates.get(id) == null || effectDate.after(effectDates.get(id)))) {
                effectDates.put(id, effectDate);
                rateId2rate.put(id, entry.getBigDecimal("rate"));
            }
        }
    }

    /**
     * 流水（srcbillid、bizdate、amount）中日期不晚于date的金额，按来源单据id合计
     */
    protected static Map<Long, BigDecimal> sumFlows(String flowEntity, Collection<Long> srcIds, Date date) {
        QFilter[] filters = {new QFilter("srcbillid", "in", srcIds), new QFilter("bizdate", "<=", date)};
        // The merge function adds the amounts of one source, so flows of 200 and 100 for the same
        // srcbillid give 300. Sources with no flows up to the date are absent from the map, and
        // callers default them to zero.
        return QueryServiceHelper.query(flowEntity, "srcbillid, amount", filters).stream()
                .collect(Collectors.toMap(row -> row.getLong("srcbillid"), row -> row.getBigDecimal("amount"), BigDecimal::add));
    }

    /**
     * 债券、借款行：有组织且需重算的行设置余额、浮动利率和统计日期
     */
    protected static void fillRows(List<DynamicObject> rows, Map<Long, Long> id2Org, Set<Long> notQueryIds,
            Function<DynamicObject, BigDecimal> balance, Date bizDate, Map<Long, BigDecimal> rateId2rate,
            Map<Long, Long> id2referencerate) {
        for (DynamicObject row : rows) {
            long id = row.getLong("id");
            Long org = id2Org.get(id);
            // Rows listed in notQueryIds, or with no org or org 0, are left untouched.
            if (notQueryIds.contains(id) || org == null || org == 0L) {
                continue;
            }
            row.set("balance", balance.apply(row));
            // A rate found through the row's reference rate id overwrites interestrate. Otherwise
            // the stored rate stays.
            BigDecimal rate = rateId2rate.get(id2referencerate.get(id));
            if (rate != null) {
                row.set("interestrate", rate);
            }
            // dayidx is set to the date used for this recalculation.
            row.set("dayidx", bizDate);
        }
    }

    /**
     * 复制源行中目标行类型具有的字段
     */
    protected static void copyValues(DynamicObject source, DynamicObject target) {
        // Iterating the target's properties skips fields the source lacks instead of failing on
        // them.
        for (String name : target.getDataEntityType().getProperties().keySet()) {
            if (source.containsProperty(name)) {
                target.set(name, source.get(name));
            }
        }
    }
}
