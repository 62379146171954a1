/*
 * Recomputes bank loan report rows, whose ids are also loan contract ids, in three calls that
 * share maps. queryNotExportProperty gets the org and the floating-rate reference rate ids from
 * sar_banklending. queryRepaymentBill stores each row's amount minus its repayments up to the
 * report date. fillAmount writes those values through fillRows.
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
 * 银行借款报表：行id即借款合同 cfm_loancontractbill 的id，还款 cfm_repaymentbill
 */
public class BankLoanRptHelper extends ReportBaseHelper {

    /**
     * 查询列表未带出的组织和浮动利率的参考利率
     */
    public static void queryNotExportProperty(Set<Long> ids, Map<Long, Long> id2Org, Map<Long, Long> id2referencerate) {
        for (DynamicObject row : QueryServiceHelper.query("sar_banklending", "id, org, interestratetype, referencerate",
                new QFilter[] {new QFilter("id", "in", ids)})) {
            id2Org.put(row.getLong("id"), row.getLong("org"));
            if ("float".equals(row.getString("interestratetype"))) {
                id2referencerate.put(row.getLong("id"), row.getLong("referencerate"));
            }
        }
    }

    /**
     * 按行id放入报送日期的未还金额 = 金额 - 日期（含）前的还款
     */
    public static void queryRepaymentBill(Map<Long, BigDecimal> id2Amount, Set<Long> ids, Date bizDate) {
        Map<Long, BigDecimal> repaid = sumFlows("cfm_repaymentbill", ids, bizDate);
        for (DynamicObject row : QueryServiceHelper.query("sar_banklending", "id, amount",
                new QFilter[] {new QFilter("id", "in", ids)})) {
            long id = row.getLong("id");
            // Repayments are keyed by srcbillid, which is matched here against the row id itself.
            // Example: amount 500 with 120 repaid gives 380.
            id2Amount.put(id, row.getBigDecimal("amount").subtract(repaid.getOrDefault(id, BigDecimal.ZERO)));
        }
    }

    /**
     * Takes the balances precomputed by queryRepaymentBill. A row that passes fillRows' checks but
     * has no entry in id2Amount has its balance set to null.
     */
    public static void fillAmount(Map<Long, Long> id2Org, List<DynamicObject> rows, Set<Long> notQueryIds,
            Map<Long, BigDecimal> id2Amount, Date bizDate, Map<Long, BigDecimal> rateId2rate,
            Map<Long, Long> id2referencerate) {
        fillRows(rows, id2Org, notQueryIds, row -> id2Amount.get(row.getLong("id")), bizDate, rateId2rate,
                id2referencerate);
    }
}
