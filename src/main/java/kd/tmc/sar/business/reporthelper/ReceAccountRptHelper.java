/*
 * Binds the shared receivable/payable logic to the receivable side, through the receacntcode
 * parameter field and the RECEACCOUNT report type.
 */
package kd.tmc.sar.business.reporthelper;

import kd.tmc.sar.common.enums.ReportTypeEnum;

/**
 * 应收账款报表
 */
public class ReceAccountRptHelper extends RecePayAccountRptHelper {

    @Override
    protected String getAccountCodeKey() {
        return "receacntcode";
    }

    @Override
    protected ReportTypeEnum getReportType() {
        return ReportTypeEnum.RECEACCOUNT;
    }
}
