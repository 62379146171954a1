/*
 * Handles the VAT invoice list. After the base checks, it adds VatInvoiceHelper's filter for the
 * cached start-to-end range. Its default range runs from the first day to the last day of the
 * previous month.
 */
package kd.tmc.sar.formplugin.fund;

import java.util.Date;

import kd.bos.form.events.SetFilterEvent;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.sar.business.reporthelper.VatInvoiceHelper;

/**
 * 增值税发票  界面插件
 */
public class VatInvoiceListPlugin extends SarReportTplListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Date[] date = this.getDate();
        Date endDate = date[0];
        Date startDate = date[1];
        // The range filter is added only when both ends are known; otherwise only the base filters
        // apply.
        if (endDate == null || startDate == null) {
            return;
        }
        VatInvoiceHelper vatInvoiceHelper = new VatInvoiceHelper();
        e.getQFilters().add(vatInvoiceHelper.getQueryQFilter(startDate, endDate));
    }

    @Override
    public String getBillNumber() {
        return "sar_vatinvoice";
    }

    /**
     * 默认结束日期，上月最后一天
     *
     * @return Date
     */
    @Override
    public Date getDefaultEndDate() {
        return DateUtils.getLastDateOfAnyMonth(new Date(), -1);
    }

    /**
     * 默认开始日期
     *
     * @return Date
     */
    @Override
    public Date getDefaultStartDate() {
        // 开始日期取上月月初
        return DateUtils.getFirstDateOfAnyMonth(new Date(), -1);
    }
}
