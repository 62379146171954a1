/*
 * Provides the letter of credit report list, filtered by end date through CreditLetterRptHelper,
 * with computed columns refreshed by the same helper for the entries that need lookup.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.sar.business.reporthelper.CreditLetterRptHelper;

public class SarCreditletterBillPlugin extends SarReportTplListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        Date endDate = getDate()[0];
        // Unlike the other lists here, the date filter is added even when the end date is null.
        CreditLetterRptHelper helper = new CreditLetterRptHelper();
        QFilter qFilter = helper.getQueryQFilter(endDate);
        qFilters.add(qFilter);
        e.setCustomQFilters(qFilters);
    }

    @Override
    protected void specialHandler(List<DynamicObject> dataCollection) {
        // There is no empty check here, so the helper is always called, even when no entry needs
        // selecting.
        Set<Long> needSelectIds = getNeedSelectEntryIds(dataCollection);
        Date endDate = getDate()[0];
        CreditLetterRptHelper helper = new CreditLetterRptHelper();
        helper.setNewValue(dataCollection, endDate, needSelectIds);
    }

    @Override
    public String getBillNumber() {
        return "sar_reptpl_creditletter";
    }

    @Override
    public String getHyperLinkNumber(Long selectedRowPkId) {
        return "lc_lettercredit";
    }
}
