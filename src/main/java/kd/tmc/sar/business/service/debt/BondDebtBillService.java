/*
 * Uses AbstractDebtBillService's filtering and filling unchanged, tagging picked bills with debt
 * type bond.
 */
package kd.tmc.sar.business.service.debt;

/**
 * description: 债券发行（cfm_loanbill_bond）债务源单服务
 */
public class BondDebtBillService extends AbstractDebtBillService {

    @Override
    protected String getDebtType() {
        return "bond";
    }
}
