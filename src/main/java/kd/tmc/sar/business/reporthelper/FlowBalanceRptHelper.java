/*
 * Base for reports whose balance is recomputed from a flow entity that each subclass chooses.
 * setNewValue keeps only the rows listed in ids and sums flow amounts per source id up to the date
 * through sumFlows. It then writes amount minus that sum into balance.
 */
package kd.tmc.sar.business.reporthelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 余额按来源单据流水重算的报表：余额 = 金额 - 报送日期（含）前的流水金额
 */
public abstract class FlowBalanceRptHelper extends ReportBaseHelper {

    /**
     * 重算 ids 中各行的 balance
     */
    public void setNewValue(List<DynamicObject> rows, Date date, Set<Long> ids) {
        List<DynamicObject> needRows = rows.stream().filter(row -> ids.contains(row.getLong("id")))
                .collect(Collectors.toList());
        Map<Long, BigDecimal> flows = sumFlows(getFlowEntity(),
                needRows.stream().map(row -> row.getLong("sourceid")).collect(Collectors.toSet()), date);
        for (DynamicObject row : needRows) {
            // Example: amount 800 with flows of 200 and 100 gives 500. A source with no flows up
            // to the date keeps the full amount.
            row.set("balance", row.getBigDecimal("amount").subtract(
                    flows.getOrDefault(row.getLong("sourceid"), BigDecimal.ZERO)));
        }
    }

    /**
     * @return 流水实体标识
     */
    protected abstract String getFlowEntity();
}
