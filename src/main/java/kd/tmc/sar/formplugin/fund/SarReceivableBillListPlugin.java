/*
 * Narrows the receivable-bill report list to the helper's filter for the report date and links
 * every row to one fixed target form.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Date;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.sar.business.reporthelper.ReceivableBillRptHelper;

public class SarReceivableBillListPlugin extends SarReportTplListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        Date date = getDate()[0];
        // With no report date, the helper filter is skipped and only the parent's filters apply.
        if (date!= null) {
            ReceivableBillRptHelper helper = new ReceivableBillRptHelper();
            QFilter qFilter = helper.getQueryQFilter(date);
            qFilterList.add(qFilter);
        }
    }

    @Override
    public String getBillNumber() {
        return "sar_reptpl_receivablebill";
    }

    @Override
    public String getHyperLinkNumber(Long selectedRowPkId) {
        return "cdm_receivablebill";
    }
}
