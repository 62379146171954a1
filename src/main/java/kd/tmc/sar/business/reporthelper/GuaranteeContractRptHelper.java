/*
 * Supplies gm_release as the flow entity whose amounts FlowBalanceRptHelper subtracts when
 * recomputing balances.
 */
package kd.tmc.sar.business.reporthelper;

/**
 * 担保合同报表：余额扣减解除（gm_release）
 */
public class GuaranteeContractRptHelper extends FlowBalanceRptHelper {

    @Override
    protected String getFlowEntity() {
        return "gm_release";
    }
}
