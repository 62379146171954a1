/*
 * Supplies cim_redeem as the flow entity whose amounts FlowBalanceRptHelper subtracts when
 * recomputing balances.
 */
package kd.tmc.sar.business.reporthelper;

/**
 * 金融投资业务报表：余额扣减赎回（cim_redeem）
 */
public class FinaInvestBusinessRptHelper extends FlowBalanceRptHelper {

    @Override
    protected String getFlowEntity() {
        return "cim_redeem";
    }
}
