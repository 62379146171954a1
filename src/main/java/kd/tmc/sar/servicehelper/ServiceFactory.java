/*
 * Maps a bill type key to a shared service instance built once when the class loads; the keys are
 * the values of two BillTypeEnum constants.
 */
package kd.tmc.sar.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.tmc.sar.business.service.debt.BondDebtBillService;
import kd.tmc.sar.business.service.debt.LoanDebtBillService;
import kd.tmc.sar.common.enums.BillTypeEnum;

/**
 * description: 按键（单据类型）取业务服务
 */
public class ServiceFactory {

    /**
     * Filled only in the static block and never written afterwards, so each lookup returns the
     * same instance; values are typed Object, so callers must cast.
     */
    private static final Map<String, Object> SERVICES = new HashMap<>(4);

    static {
        SERVICES.put(BillTypeEnum.CFM_LOANBILL_BOND.getValue(), new BondDebtBillService());
        SERVICES.put(BillTypeEnum.CFM_LOANBILL.getValue(), new LoanDebtBillService());
    }

    /**
     * @param key 单据类型
     * @return 为该单据类型登记的服务，未登记时为 null
     */
    public static Object getService(String key) {
        return SERVICES.get(key);
    }
}
