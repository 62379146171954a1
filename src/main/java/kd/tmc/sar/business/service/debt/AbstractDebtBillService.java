/*
 * Shared debt-source-bill logic for the bill picker. billF7Evt adds filters for the allowed
 * organizations with any large-amount threshold per organization, for bills not yet reported, and
 * for business dates up to the period end. billCloseCallBack copies the chosen bill onto the debt
 * detail model, including the amount that falls due within the reporting period. Subclasses supply
 * the debt type written to debttype and may add filters or fields after calling these methods.
 */
package kd.tmc.sar.business.service.debt;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.tuple.Pair;

/**
 * description: 债务源单服务的公共过滤与填充
 */
public abstract class AbstractDebtBillService implements IDebtBillService {

    /**
     * @return 债务类型
     */
    protected abstract String getDebtType();

    @Override
    public void billF7Evt(DynamicObject fundOrg, Date reportEndDate, Set<Long> orgSet, Set<String> reportedBillNos,
                          Map<Long, Pair<Long, BigDecimal>> amtByOrg, boolean offInternalLoan,
                          Set<String> unitTextSet, List<QFilter> qFilters) {
        // 每个组织一个条件：组织相同，有大额标准时还须币种相同且金额不低于标准
        QFilter orgFilter = null;
        for (Long orgId : orgSet) {
            QFilter filter = new QFilter("org", "=", orgId);
            Pair<Long, BigDecimal> amt = amtByOrg.get(orgId);
            // With a threshold, the org condition also requires that currency and an amount at or
            // above the threshold. Example: a threshold of (currency 1, 5000) lets a 6000 bill in
            // currency 1 pass, but not a 4000 one.
            if (amt != null) {
                filter.and(new QFilter("currency", "=", amt.getLeft()))
                        .and(new QFilter("amount", ">=", amt.getRight()));
            }
            // Org conditions are joined with or, so a bill that matches any one organization's
            // rule passes.
            orgFilter = orgFilter == null ? filter : orgFilter.or(filter);
        }
        // With an empty orgSet no condition was built, and the value added is null.
        qFilters.add(orgFilter);
        // Bills whose number has already been reported are excluded.
        qFilters.add(new QFilter("billno", "not in", reportedBillNos));
        qFilters.add(new QFilter("bizdate", "<=", reportEndDate));
    }

    @Override
    public void billCloseCallBack(String billType, DynamicObject bill, IDataModel model) {
        String billNo = bill.getString("billno");
        Date expireDate = bill.getDate("expiredate");
        model.setValue("debtbillno", billNo);
        model.setValue("debttype", getDebtType());
        model.setValue("debtorg", bill.getDynamicObject("org"));
        model.setValue("debtcapitalamt", bill.getBigDecimal("amount"));
        model.setValue("debtinterestrate", bill.getBigDecimal("interestrate"));
        model.setValue("debtbizdata", bill.getDate("bizdate"));
        model.setValue("expiredate", expireDate);
        // 报告期内到期时填本期到期金额（未还金额）与到期日
        Date start = (Date) model.getValue("reportperiod_startdate");
        Date end = (Date) model.getValue("reportperiod_enddate");
        // The check is inclusive at both ends and false when any of the three dates is missing.
        // Example: a bill that expires on the period's last day counts.
        boolean inPeriod = expireDate != null && start != null && end != null
                && !expireDate.before(start) && !expireDate.after(end);
        // Outside the period both fields are set to null, replacing any values the model held
        // before.
        model.setValue("currentexpireamt", inPeriod ? bill.getBigDecimal("notrepayamount") : null);
        model.setValue("currentexpiredate", inPeriod ? expireDate : null);
        // Also writes the bill number into row 0 of src_billno.
        model.setValue("src_billno", billNo, 0);
    }
}
