/*
 * Lists fund-settlement report rows for a date range, defaults that range to the previous day, and
 * rounds each loaded amount to two decimals.
 */
package kd.tmc.sar.formplugin.fund;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.sar.business.reporthelper.FundSettleRptHelper;

public class SarFundSettleBillPlugin extends SarReportTplListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        List<QFilter> qFilters = e.getQFilters();

        Date[] date = getDate();
        Date endDate = date[0];
        Date startDate = date[1];
        // getDate() gives the end date first and the start date second. If either is missing, no
        // range filter is added and only the parent's filters apply.
        if (endDate == null || startDate == null) {
            return;
        }

        FundSettleRptHelper helper = new FundSettleRptHelper();
        QFilter qFilter = helper.getQueryQFilter(startDate, endDate);
        qFilters.add(qFilter);
        e.setCustomQFilters(qFilters);
    }

    @Override
    public String getBillNumber() {
        return "sar_fundsettlebill";
    }

    @Override
    public String getHyperLinkNumber(Long selectedRowPkId) {
        return "bei_transdetail";
    }

    @Override
    protected void specialHandler(List<DynamicObject> dataCollection) {
        // Rounds half up to two places: 12.345 becomes 12.35 and 12.344 becomes 12.34. A null
        // amount is left untouched.
        for (DynamicObject dynamicObject : dataCollection) {
            BigDecimal amount = dynamicObject.getBigDecimal("amount");
            if(amount!=null){
                dynamicObject.set("amount", amount.setScale(2, RoundingMode.HALF_UP));
            }
        }
    }

    @Override
    public Date getDefaultEndDate() {
        // 结束时间是昨天
        return DateUtils.getNextDay(TimeServiceHelper.now(), -1);
    }

    /**
     * The start date is the same previous day as the default end, passed through
     * DateUtils.getDataFormat with true.
     */
    @Override
    public Date getDefaultStartDate() {
        // 开始时间是昨天
        return DateUtils.getDataFormat(DateUtils.getNextDay(TimeServiceHelper.now(), -1), true);
    }
}
