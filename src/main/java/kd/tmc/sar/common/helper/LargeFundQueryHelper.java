/*
 * Reads the large-fund settings that period and amount rules depend on: the single parameter
 * record, the large-amount threshold for a report fund org, and the names of internal financial
 * institutions. getDebtAmtByOrg prefers an enabled threshold that lists the fund org itself and
 * otherwise takes an enabled one marked apply-all. It then spreads one currency and debt amount
 * over the org and, when collect is on, over each of its collected orgs.
 */
package kd.tmc.sar.common.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * description: 大额资金参数、大额标准与金融机构查询
 */
public class LargeFundQueryHelper {

    /**
     * @return 大额资金参数（mon_largeparamset），无则为空对象
     */
    public static DynamicObject getLargeParamSet() {
        DynamicObject paramSet = BusinessDataServiceHelper.loadSingle("mon_largeparamset",
                "reportperiod,offinternalloan,otherunitsetentity.unittext", new QFilter[0]);
        // A missing parameter record yields a new empty object of the same entity type, so callers
        // never receive null here.
        return paramSet != null ? paramSet : new DynamicObject(new DynamicObjectType("mon_largeparamset"));
    }

    /**
     * 编报主体本身及其归集组织 → (币种id, 大额债务金额)；取列明该主体的启用大额标准，否则取适用全部的
     * @param fundOrg 编报主体（mon_reportfundorg）
     */
    public static Map<Long, Pair<Long, BigDecimal>> getDebtAmtByOrg(DynamicObject fundOrg) {
        Map<Long, Pair<Long, BigDecimal>> amtByOrg = new HashMap<>(16);
        QFilter enable = new QFilter("enable", "=", "1");
        // The org-specific query runs first, so a threshold naming this fund org wins over a
        // general one; both queries require enable = 1.
        DynamicObject threshold = QueryServiceHelper.queryOne("mon_largethreshold", "currency,debtamount",
                new QFilter[]{new QFilter("applyorgentity.ao_fundorg.id", "=", fundOrg.getPkValue()), enable});
        if (threshold == null) {
            threshold = QueryServiceHelper.queryOne("mon_largethreshold", "currency,debtamount",
                    new QFilter[]{new QFilter("applyall", "=", "1"), enable});
        }
        // With neither threshold found the map is empty, so callers must treat a missing org key
        // as having no threshold.
        if (threshold == null) {
            return amtByOrg;
        }
        Pair<Long, BigDecimal> amt = Pair.of(threshold.getLong("currency"), threshold.getBigDecimal("debtamount"));
        // Every key maps to the same Pair instance; an org listed twice among the collected orgs
        // just overwrites its key with an equal value.
        amtByOrg.put(fundOrg.getLong("org.id"), amt);
        if (fundOrg.getBoolean("collect")) {
            for (DynamicObject cOrg : fundOrg.getDynamicObjectCollection("collectionorgentity")) {
                amtByOrg.put(cOrg.getLong("c_org.id"), amt);
            }
        }
        return amtByOrg;
    }

    /**
     * @return 内部金融机构（bd_finorginfo 中 isinner）的名称
     */
    public static List<String> getBankRoll() {
        // Only the name column is read, so equal names from different records appear more than
        // once in the list.
        return QueryServiceHelper.query("bd_finorginfo", "name", new QFilter[]{new QFilter("isinner", "=", "1")})
                .stream().map(d -> d.getString("name")).collect(Collectors.toList());
    }
}
