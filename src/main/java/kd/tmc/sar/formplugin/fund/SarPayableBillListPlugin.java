/*
 * Adds the payable-bill report filter for the report date to the parent's filters and orders the
 * list by drawername, then issuedate.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.sar.business.reporthelper.PayableBillRptHelper;

public class SarPayableBillListPlugin extends SarReportTplListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        PayableBillRptHelper helper = new PayableBillRptHelper();
        QFilter queryFilter = helper.getQueryQFilter(this.getDate()[0]);
        qFilters.add(queryFilter);
        e.setOrderBy("drawername,issuedate");
    }

    @Override
    public String getBillNumber() {
        return "sar_payablebill";
    }

    @Override
    public String getHyperLinkNumber(Long selectedRowPkId) {
        return "cdm_payablebill";
    }
}
