/*
 * Supply-chain financing report that gives the inherited flow-balance logic scf_repaybill as its
 * flow entity.
 */
package kd.tmc.sar.business.reporthelper;

/**
 * 供应链融资报表：余额扣减还款（scf_repaybill）
 */
public class SupplyFinanceRptHelper extends FlowBalanceRptHelper {

    @Override
    protected String getFlowEntity() {
        return "scf_repaybill";
    }
}
