/*
 * Handles the guarantee-contract report list. The base checks run first, then a date filter from
 * GuaranteeContractRptHelper for the statistic end date is added. Rows on each page, and rows
 * being exported, are rewritten by the helper as of that date. Deletes target sar_reptpl_security,
 * and hyperlinks open gm_guaranteecontract.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.sar.business.reporthelper.GuaranteeContractRptHelper;

/**
 * 担保合同  界面插件
 *
 */
public class SarSecurityBillPlugin extends SarReportTplListPlugin
{
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        // 按统计日期设置过滤条件
        Date endDate = getDate()[0];
        GuaranteeContractRptHelper helper = new GuaranteeContractRptHelper();
        QFilter qFilter = helper.getQueryQFilter(endDate);
        qFilters.add(qFilter);
        e.setCustomQFilters(qFilters);
    }

    @Override
    protected void specialHandler(List<DynamicObject> dataCollection) {
        // Entry ids are collected before setNewValue changes the rows, so the selection reflects
        // the values as queried.
        Set<Long> needSelectIds = this.getNeedSelectEntryIds(dataCollection);
        // 按统计日期设置数据
        Date endDate = getDate()[0];
        GuaranteeContractRptHelper helper = new GuaranteeContractRptHelper();
        helper.setNewValue(dataCollection, endDate, needSelectIds);
    }

    @Override
    public String getBillNumber() {
        return "sar_reptpl_security";
    }

    @Override
    public String getHyperLinkNumber(Long selectedRowPkId) {

        return "gm_guaranteecontract";
    }
}
