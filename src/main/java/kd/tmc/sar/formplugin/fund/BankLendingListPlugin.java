/*
 * Builds the bank lending report list in the same way as the bond list, but keyed directly by row
 * id. Rows are batched by 999, org and floating-rate reference ids are read from the rows or
 * fetched by BankLoanRptHelper, and unpaid amounts are queried for the ids that need lookup.
 * fillAmount then combines these with the rates for the business date.
 */
package kd.tmc.sar.formplugin.fund;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.login.utils.DateUtils;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.tmc.sar.business.reporthelper.BankLoanRptHelper;
import kd.tmc.sar.business.reporthelper.ReportBaseHelper;

public class BankLendingListPlugin extends SarReportTplListPlugin {

	private static final String BILL_FORM_ID = "sar_banklending";

	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		Date[] date = getDate();// 时间
		Date endDate = date[0];
		if (endDate != null) {
			BankLoanRptHelper bankLoanRptHelper = new BankLoanRptHelper();
			e.getQFilters().add(bankLoanRptHelper.getQueryQFilter(endDate));
		}
	}

	@Override
	protected void specialHandler(List<DynamicObject> dataCollection) {
		// 0.存放明细Id
		Set<Long> ids = new HashSet<>(dataCollection.size() > 999 ? 999 : dataCollection.size());
		// 1.存放未还款金额Map
		Map<Long, BigDecimal> id2Amount = new HashMap<>(dataCollection.size());
		// 2.存放id和组织Map
		Map<Long, Long> id2Org = new HashMap<>(dataCollection.size());
		// 3.存放利率
		Map<Long, BigDecimal> rateId2rate = new HashMap<>(16);
		// 4.存放利率id
		Map<Long, Long> id2referencerate = new HashMap<>(16);
		// 5.业务日期
		Date bizDate = getDate()[0];
		// 6.不需要查询的id
		Set<Long> notQueryIds = new HashSet<>(16);
		boolean first = true;
		boolean needQueryOrgAndSource = false;
		for (DynamicObject dyn : dataCollection) {
			// Only the first row's entity type is checked; if org, interestratetype or
			// referencerate is missing, all org and rate ids come from queryNotExportProperty.
			if (first) {
				if (dyn.getDataEntityType().getProperties().get("org") == null
						|| dyn.getDataEntityType().getProperties().get("interestratetype") == null
						|| dyn.getDataEntityType().getProperties().get("referencerate") == null) {
					needQueryOrgAndSource = true;
				}

				first = false;
			}
			ids.add(dyn.getLong("id"));
			if (!needQueryOrgAndSource) {
				id2Org.put(dyn.getLong("id"), dyn.getLong("org_id"));
				if ("float".equals(dyn.getString("interestratetype"))) {
					id2referencerate.put(dyn.getLong("id"), dyn.getLong("referencerate"));
				}
			}
			// Each full batch of 999 ids is resolved and then cleared, while id2Org, id2Amount and
			// id2referencerate keep growing for the final fillAmount call.
			if (ids.size() >= 999) {
				Set<Long> needQueryIds = ReportBaseHelper.getNeedSelectEntryIdsByIds(ids, BILL_FORM_ID);
				if (needQueryOrgAndSource) {
					BankLoanRptHelper.queryNotExportProperty(needQueryIds, id2Org, id2referencerate);

				}
				// 查询已经还款的单据
				BankLoanRptHelper.queryRepaymentBill(id2Amount, needQueryIds, bizDate);
				ids.removeAll(needQueryIds);
				notQueryIds.addAll(ids);
				ids.clear();
			}
		}
		// Remainder batch, which is empty when the row count is a multiple of 999.
		if (ids.size() > 0) {
			Set<Long> needQueryIds = ReportBaseHelper.getNeedSelectEntryIdsByIds(ids, BILL_FORM_ID);
			if (needQueryOrgAndSource) {
				BankLoanRptHelper.queryNotExportProperty(needQueryIds, id2Org, id2referencerate);
			}
			// 查询已经还款的单据
			BankLoanRptHelper.queryRepaymentBill(id2Amount, needQueryIds, bizDate);
			ids.removeAll(needQueryIds);
			notQueryIds.addAll(ids);
			ids.clear();
		}

		// queryRate runs only if some row has a "float" interest rate type, and it queries each
		// distinct rate id once.
		if (id2referencerate.size() > 0) {
			BankLoanRptHelper.queryRate(new HashSet<Long>(id2referencerate.values()), bizDate, rateId2rate);
		}
		BankLoanRptHelper.fillAmount(id2Org, dataCollection, notQueryIds, id2Amount, bizDate, rateId2rate, id2referencerate);
	}
	@Override
	public String getBillNumber() {
		return BILL_FORM_ID;
	}

	@Override
	public String getHyperLinkNumber(Long selectedRowPkId) {
		return "cfm_loancontractbill";
	}

    @Override
    public Date getDefaultEndDate() {
        // The default end date is yesterday at the current time of day.
        return DateUtils.addDays(TimeServiceHelper.now(), -1);
    }
}
