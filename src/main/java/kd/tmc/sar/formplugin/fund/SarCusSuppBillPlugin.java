/*
 * Lists customer and supplier report rows, adding filters for billstatus "C" and enable "1" to the
 * base filters.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;

public class SarCusSuppBillPlugin extends SarReportTplListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        qFilters.add(new QFilter("billstatus", "=", "C"));
        qFilters.add(new QFilter("enable", "=", "1"));
        e.setCustomQFilters(qFilters);
    }

    @Override
    public String getBillNumber() {
        return "sar_cussuppbill";
    }
}
