/*
 * Recomputes payable bond report rows in three steps that share caller-owned maps.
 * queryNotExportProperty reads each row's org and source id from sar_apbond, plus the reference
 * rate id for floating rates. queryRepaymentBill sums cfm_repaymentbill amounts per source id up
 * to the report date. fillAmount then writes each row's balance through fillRows as amount minus
 * its source's repayments. The caller must fill all maps, including rateId2rate, before calling
 * fillAmount.
 */
package kd.tmc.sar.business.reporthelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应付债券报表：来源单据 cfm_loanbill_bond，还款 cfm_repaymentbill
 */
public class ApBondRptHelper extends ReportBaseHelper {

    /**
     * 查询列表未带出的组织、来源id和浮动利率的参考利率
     */
    public static void queryNotExportProperty(Set<Long> ids, Map<Long, Long> id2Org, Set<Long> sourceIds,
            Map<Long, Long> id2SourceId, Map<Long, Long> id2referencerate) {
        // One query over all requested ids fills the org map, the source id set and map, and the
        // reference rate map together.
        for (DynamicObject row : QueryServiceHelper.query("sar_apbond", "id, org, sourceid, issueratetype, referencerate",
                new QFilter[] {new QFilter("id", "in", ids)})) {
            long id = row.getLong("id");
            id2Org.put(id, row.getLong("org"));
            sourceIds.add(row.getLong("sourceid"));
            id2SourceId.put(id, row.getLong("sourceid"));
            // Only floating-rate rows get an entry in id2referencerate.
            if ("float".equals(row.getString("issueratetype"))) {
                id2referencerate.put(id, row.getLong("referencerate"));
            }
        }
    }

    /**
     * 按来源id累计报送日期（含）前的已还款金额
     */
    public static void queryRepaymentBill(Map<Long, BigDecimal> sourceId2Amount, Set<Long> sourceIds, Date bizDate) {
        sourceId2Amount.putAll(sumFlows("cfm_repaymentbill", sourceIds, bizDate));
    }

    /**
     * 余额 = 金额 - 已还款
     */
    public static void fillAmount(Map<Long, Long> id2Org, List<DynamicObject> rows, Set<Long> notQueryIds,
            Map<Long, BigDecimal> sourceId2Amount, Date bizDate, Map<Long, Long> id2SourceId,
            Map<Long, BigDecimal> rateId2rate, Map<Long, Long> id2referencerate) {
        // Example: amount 1000 with repayments of 300 on the row's source id gives balance 700. A
        // source with no repayments up to the date keeps the full amount.
        fillRows(rows, id2Org, notQueryIds, row -> row.getBigDecimal("amount").subtract(
                sourceId2Amount.getOrDefault(id2SourceId.get(row.getLong("id")), BigDecimal.ZERO)),
                bizDate, rateId2rate, id2referencerate);
    }
}
