/*
 * Provides the contract report list. Rows are filtered by a start-to-end date range, each row
 * links to a purchase or sales contract according to its billtype, and the two total amount
 * columns are rounded.
 */
package kd.tmc.sar.formplugin.fund;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.sar.business.reporthelper.ContractRptHelper;

public class SarContractBillPlugin extends SarReportTplListPlugin {


    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        Date[] date = getDate();//时间
        Date endDate = date[0];
        Date startDate = date[1];
        // Both dates must be set; if either is null, no range filter is added. The second element
        // of getDate() is the start date.
        if (endDate != null && startDate != null) {
            ContractRptHelper helper = new ContractRptHelper();
            QFilter qFilter = helper.getQueryQFilter(startDate, endDate);
            qFilters.add(qFilter);
            e.setCustomQFilters(qFilters);
        }
    }

    @Override
    public String getBillNumber() {
        return "sar_contractbill";
    }

    @Override
    public String getHyperLinkNumber(Long selectedRowPkId) {
        String entityNumber = "";
        // Returns an empty string when the row is not found or its billtype is neither "N01" nor
        // "N02".
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(selectedRowPkId, "sar_contractbill","billtype");
        if(dynamicObject!=null){
            String billType = dynamicObject.getString("billtype");
            if ("N01".equals(billType)) {
                entityNumber = "conm_purcontract";
            }
            if ("N02".equals(billType)) {
                entityNumber = "conm_salcontract";
            }
        }

        return entityNumber;
    }

    @Override
    protected void specialHandler(List<DynamicObject> dataCollection) {
        // Rounds in place to two decimals with HALF_UP, so 10.005 becomes 10.01 and 10.004 becomes
        // 10.00; null amounts are left as they are.
        for (DynamicObject dynamicContract : dataCollection) {
            BigDecimal totalAllAmount = dynamicContract.getBigDecimal("totalallamount");
            if(totalAllAmount!=null){
                dynamicContract.set("totalallamount",totalAllAmount.setScale(2,RoundingMode.HALF_UP));
            }
            BigDecimal paidAllAmount = dynamicContract.getBigDecimal("paidallamount");
            if(paidAllAmount!=null){
                dynamicContract.set("paidallamount",paidAllAmount.setScale(2,RoundingMode.HALF_UP));
            }
        }
    }

    @Override
    public Date getDefaultEndDate() {
        // Both defaults pass a month offset of -1 from today to the DateUtils helpers.
        return DateUtils.getLastDateOfAnyMonth(new Date(), -1);
    }

    @Override
    public Date getDefaultStartDate() {
        return DateUtils.getFirstDateOfAnyMonth(new Date(), -1);
    }
}
