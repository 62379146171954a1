/*
 * Loan drawdown debt service. It reuses the shared filters and filling with debt type loan. When
 * internal loans are to be removed, it also excludes bills whose creditor text is an internal
 * unit, and it copies the creditor text onto the detail model.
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
 * description: 提款处理（cfm_loanbill）债务源单服务，另按债权方剔除内部借款
 */
public class LoanDebtBillService extends AbstractDebtBillService {

    @Override
    protected String getDebtType() {
        return "loan";
    }

    @Override
    public void billF7Evt(DynamicObject fundOrg, Date reportEndDate, Set<Long> orgSet, Set<String> reportedBillNos,
                          Map<Long, Pair<Long, BigDecimal>> amtByOrg, boolean offInternalLoan,
                          Set<String> unitTextSet, List<QFilter> qFilters) {
        // The shared filters are added first, so the creditor filter is added alongside them.
        super.billF7Evt(fundOrg, reportEndDate, orgSet, reportedBillNos, amtByOrg, offInternalLoan, unitTextSet, qFilters);
        if (offInternalLoan) {
            qFilters.add(new QFilter("creditortext", "not in", unitTextSet));
        }
    }

    @Override
    public void billCloseCallBack(String billType, DynamicObject bill, IDataModel model) {
        super.billCloseCallBack(billType, bill, model);
        // Set after the shared fields, so the creditor text is filled in together with them.
        model.setValue("creditortext", bill.getString("creditortext"));
    }
}
