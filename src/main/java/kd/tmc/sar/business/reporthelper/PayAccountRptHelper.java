/*
 * Binds the shared receivable/payable logic to the payable side, through the payacntcode parameter
 * field and the PAYACCOUNT report type.
 */
package kd.tmc.sar.business.reporthelper;

import kd.tmc.sar.common.enums.ReportTypeEnum;

/**
 * 应付账款报表
 */
public class PayAccountRptHelper extends RecePayAccountRptHelper {

    @Override
    protected String getAccountCodeKey() {
        return "payacntcode";
    }

    @Override
    protected ReportTypeEnum getReportType() {
        return ReportTypeEnum.PAYACCOUNT;
    }
}
