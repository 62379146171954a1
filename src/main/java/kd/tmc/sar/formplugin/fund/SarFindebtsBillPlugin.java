/*
 * Restricts a report-template list to rows chosen by SupplyFinanceRptHelper for the report date,
 * then lets that helper fill values into the loaded rows. Both steps read the date from
 * getDate()[0], so the filter and the value fill always use the same date.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.tmc.sar.business.reporthelper.SupplyFinanceRptHelper;

public class SarFindebtsBillPlugin extends SarReportTplListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Date rptDate = getDate()[0];

        List<QFilter> qFilters = e.getQFilters();
        SupplyFinanceRptHelper helper = new SupplyFinanceRptHelper();
        QFilter qFilter = helper.getQueryQFilter(rptDate);
        qFilters.add(qFilter);
    }

    @Override
    protected void specialHandler(List<DynamicObject> dataCollection) {
        if (dataCollection == null) {
            return;
        }

        // Only the entries returned here go to the helper. An empty or null set skips the helper
        // call, so the rows stay exactly as loaded.
        Set<Long> needSelectIds = getNeedSelectEntryIds(dataCollection);
        if (CollectionUtils.isEmpty(needSelectIds)) {
            return;
        }

        Date reportDate = getDate()[0];
        SupplyFinanceRptHelper helper = new SupplyFinanceRptHelper();
        helper.setNewValue(dataCollection, reportDate, needSelectIds);
    }

    @Override
    public String getBillNumber() {
        return "sar_findebtsbill";
    }

    @Override
    public String getHyperLinkNumber(Long selectedRowPkId) {
        return "scf_findebtsbill";
    }
}
