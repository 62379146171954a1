/*
 * Builds the bond payable report list. setFilter narrows rows by the chosen end date.
 * specialHandler walks the loaded rows in batches of at most 999 ids and gathers org, source id
 * and floating-rate reference ids, either from the rows or through ApBondRptHelper lookups. It
 * then hands repayment amounts keyed by source id and rates keyed by rate id to
 * ApBondRptHelper.fillAmount, which works on the same row list. Business events delete report rows
 * by source id, and hyperlinks resolve a report row id to its source bill id.
 */
package kd.tmc.sar.formplugin.fund;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.tmc.sar.business.reporthelper.ApBondRptHelper;
import kd.tmc.sar.business.reporthelper.ReportBaseHelper;

public class ApBondListPlugin extends SarReportTplListPlugin {

	private static final String BILL_FORM_ID = "sar_apbond";
	public void setFilter(SetFilterEvent e){
		super.setFilter(e);
		// The first element of getDate() is the end date; when it is null, no date filter is
		// added.
		Date[] date = getDate();
		Date endDate = date[0];
		if(endDate != null ){
			ApBondRptHelper apBondRptHelper = new ApBondRptHelper();
			e.getQFilters().add(apBondRptHelper.getQueryQFilter(endDate));
		}
	}
	
	@Override
	protected void specialHandler(List<DynamicObject> dataCollection) {
		int size = (dataCollection.size() > 999) ? 999 : dataCollection.size();
		//存放明细id
		Set<Long> ids = new HashSet<>(size);
		//存放来源id
		Set<Long> sourceIds = new HashSet<>(size);
		//存放来源id和数据的Map
		Map<Long, BigDecimal> sourceId2Amount = new HashMap<>(dataCollection.size());
		//主表明细id和来源id Map
		Map<Long, Long> id2SourceId = new HashMap<>(dataCollection.size());
		//存放id和组织Map
		Map<Long, Long> id2Org = new HashMap<>(dataCollection.size());
		//存放利率
		Map<Long, BigDecimal> rateId2rate = new HashMap<>(16);
		//存放利率id
		Map<Long, Long> id2referencerate = new HashMap<>(16);
		//业务日期
		Date bizDate = getDate()[0];
		Set<Long> notQueryIds = new HashSet<>(16);
		boolean first = true;
		boolean needQueryOrgAndSource = false;
		for (DynamicObject dyn : dataCollection) {
			if (first) {
				// Only the first row's entity type is inspected. If any of these four properties
				// is absent, the rows cannot supply org, source id or rate data, so every batch
				// fetches them through queryNotExportProperty instead.
				if (dyn.getDataEntityType().getProperties().get("sourceid") == null
						|| dyn.getDataEntityType().getProperties().get("org") == null
						|| dyn.getDataEntityType().getProperties().get("issueratetype") == null
						|| dyn.getDataEntityType().getProperties().get("referencerate") == null) {
					needQueryOrgAndSource = true;
				}

				first = false;
			}
			ids.add(dyn.getLong("id"));
			if (!needQueryOrgAndSource) {
				sourceIds.add(dyn.getLong("sourceid"));
				id2Org.put(dyn.getLong("id"), dyn.getLong("org_id"));
				id2SourceId.put(dyn.getLong("id"), dyn.getLong("sourceid"));
				// Only rows whose issueratetype is "float" get a reference rate id, so
				// id2referencerate stays empty for fixed-rate rows and queryRate is skipped.
				if ("float".equals(dyn.getString("issueratetype"))) {
					id2referencerate.put(dyn.getLong("id"), dyn.getLong("referencerate"));
				}
			}
			// Example: 2500 rows flush here at 999 and at 1998 ids, and the last 502 are handled
			// after the loop. Ids returned by the helper stay for lookup; the rest of the batch
			// goes to notQueryIds for fillAmount.
			if (ids.size() >= 999) {
				//查询已经导出的数据id 999以下不考虑分批查询
				Set<Long> needQueryIds = ReportBaseHelper.getNeedSelectEntryIdsByIds(ids,BILL_FORM_ID);
				if (needQueryOrgAndSource) {
					ApBondRptHelper.queryNotExportProperty(needQueryIds, id2Org, sourceIds, id2SourceId,
							id2referencerate);
				}
				//查询已经还款的单据
				ApBondRptHelper.queryRepaymentBill(sourceId2Amount, sourceIds, bizDate);
				ids.removeAll(needQueryIds);
				notQueryIds.addAll(ids);
				ids.clear();
				// Only the per-batch sets are cleared; the maps keep accumulating across batches
				// for the single fillAmount call.
				sourceIds.clear();
			}
		}
		// Handles the remainder below 999, and is skipped when the list is empty or its size is an
		// exact multiple of 999.
		if (ids.size() > 0) {
			Set<Long> needQueryIds = ReportBaseHelper.getNeedSelectEntryIdsByIds(ids,BILL_FORM_ID);
			if (needQueryOrgAndSource) {
				ApBondRptHelper.queryNotExportProperty(needQueryIds, id2Org, sourceIds, id2SourceId, id2referencerate);
			}
			//查询已经还款的单据
			ApBondRptHelper.queryRepaymentBill(sourceId2Amount, sourceIds, bizDate);
			ids.removeAll(needQueryIds);
			notQueryIds.addAll(ids);
			ids.clear();
		}

		if (id2referencerate.size() > 0) {
			// Distinct rate ids are collected so that each reference rate is queried once for the
			// business date.
			ApBondRptHelper.queryRate(new HashSet<Long>(id2referencerate.values()), bizDate, rateId2rate);
		}
		ApBondRptHelper.fillAmount(id2Org, dataCollection, notQueryIds, sourceId2Amount, bizDate, id2SourceId, rateId2rate, id2referencerate);
	}
	@Override
	public String getBillNumber() {
		return BILL_FORM_ID;
	}

	@Override
	public String getHyperLinkNumber(Long selectedRowPkId) {
		return "cfm_loanbill_bond";
	}

	@Override
	public Long getOriginalPkid(Long pkid) {
		//根据报表行id查询来源单据id
		Long id = pkid;
		// Reads at most one row matching the report row id; if none is found, the given pkid is
		// returned unchanged.
		DataSet ds = QueryServiceHelper.queryDataSet("kd.tmc.sar.formplugin.fund.ApBondListPlugin" , "sar_apbond",
				"sourceid",
				new QFilter[]{new QFilter("id","=",pkid)},
				"",1);
		try (DataSet dataSet = ds) {
			while (dataSet.hasNext()){
				Row row = dataSet.next();
				id = row.getLong(0);
			}
		}
		return id;
	}

	@Override
	public Object handleEvent(KDBizEvent evt) {
		if (evt instanceof EntityEvent){
			EntityEvent entityEvent =(EntityEvent)evt;
			List<String> businesskeys = entityEvent.getBusinesskeys();
			List<Long> ids = new ArrayList<>(businesskeys.size());
			for(String businesskey:businesskeys){
				ids.add(Long.valueOf(businesskey));
			}
			if (!CollectionUtils.isEmpty(businesskeys)){
				// Removes every report row whose sourceid matches one of the event's business
				// keys, which must parse as long values.
				DeleteServiceHelper.delete("sar_apbond", new QFilter[]{new QFilter("sourceid","in",ids.toArray(new Long[0]))});
			}
		}
		return null;
	}
	@Override
	public Date getDefaultEndDate() {
		// The default end date is the current time shifted back one day.
		return DateUtils.addDays(TimeServiceHelper.now(), -1);
	}
}
