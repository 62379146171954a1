/*
 * Narrows the financial-investment report list with a filter from FinaInvestBusinessRptHelper for
 * the report date, then hands the loaded rows back to the same helper to set new values. setFilter
 * appends to the filters the parent already placed in the list rather than replacing them.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.tmc.sar.business.reporthelper.FinaInvestBusinessRptHelper;

public class SarFinvestBillPlugin extends SarReportTplListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Date rptDate = getDate()[0];

        List<QFilter> qFilters = e.getQFilters();
        FinaInvestBusinessRptHelper helper = new FinaInvestBusinessRptHelper();
        QFilter qFilter = helper.getQueryQFilter(rptDate);
        qFilters.add(qFilter);
    }

    @Override
    protected void specialHandler(List<DynamicObject> dataCollection) {
        if (dataCollection == null) {
            return;
        }
        setValue(dataCollection);
    }

    /**
     * Updates rows in place: the helper gets the whole collection plus the ids from
     * getNeedSelectEntryIds. It is skipped entirely when that set is empty or null.
     */
    private void setValue(List<DynamicObject> dataCollection) {
        Set<Long> needSelectIds = getNeedSelectEntryIds(dataCollection);
        if (CollectionUtils.isEmpty(needSelectIds)) {
            return;
        }

        Date reportDate = getDate()[0];
        FinaInvestBusinessRptHelper helper = new FinaInvestBusinessRptHelper();
        helper.setNewValue(dataCollection, reportDate, needSelectIds);
    }

    @Override
    public String getBillNumber() {
        return "sar_finvestbusinessrp";
    }

    @Override
    public String getHyperLinkNumber(Long selectedRowPkId) {
        return "cim_finsubscribe";
    }
}
