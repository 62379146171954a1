/*
 * Supplies lc_arrival as the flow entity whose amounts FlowBalanceRptHelper subtracts from each
 * row's amount.
 */
package kd.tmc.sar.business.reporthelper;

/**
 * 信用证报表：余额扣减到单（lc_arrival）
 */
public class CreditLetterRptHelper extends FlowBalanceRptHelper {

    @Override
    protected String getFlowEntity() {
        return "lc_arrival";
    }
}
