/*
 * Filters the guarantee report list by the report end date through GuaranteeRptHelper and links
 * every row to one fixed target form.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Date;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.sar.business.reporthelper.GuaranteeRptHelper;

public class SarGuaranteeBillPlugin extends SarReportTplListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        List<QFilter> qFilters = e.getQFilters();
        Date endDate = getDate()[0];

        GuaranteeRptHelper helper = new GuaranteeRptHelper();
        QFilter qFilter = helper.getQueryQFilter(endDate);
        qFilters.add(qFilter);
        // The parent's filters and the helper's filter are stored together as the custom filters.
        e.setCustomQFilters(qFilters);
    }

    @Override
    public String getBillNumber() {
        return "sar_reptpl_guarantee";
    }

    @Override
    public String getHyperLinkNumber(Long selectedRowPkId) {
        return "gm_letterofguarantee";
    }
}
