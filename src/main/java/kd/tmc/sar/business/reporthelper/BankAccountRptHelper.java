/*
 * Refreshes bank account report rows from bank balance records. It considers only the rows whose
 * id is in ids, and looks up bei_bankbalance for each row's account (its sourcebillid) up to and
 * including the date. It then copies the latest record's amount, local amount and date onto the
 * row. Rows outside ids are not touched.
 */
package kd.tmc.sar.business.reporthelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 银行账户报表：余额取账户（sourcebillid）在报送日期（含）前最近一天的银行余额 bei_bankbalance
 */
public class BankAccountRptHelper extends ReportBaseHelper {

    /**
     * 重算 ids 中各行的账户余额、本位币余额和余额日期
     */
    public void setNewValue(List<DynamicObject> rows, Date date, Set<Long> ids) {
        List<DynamicObject> needRows = rows.stream().filter(row -> ids.contains(row.getLong("id")))
                .collect(Collectors.toList());
        Set<Long> accountIds = needRows.stream().map(row -> row.getLong("sourcebillid")).collect(Collectors.toSet());
        Map<Long, DynamicObject> latest = new HashMap<>(accountIds.size());
        for (DynamicObject balance : QueryServiceHelper.query("bei_bankbalance", "accountbank, bizdate, amount, localamount",
                new QFilter[] {new QFilter("accountbank", "in", accountIds), new QFilter("bizdate", "<=", date)})) {
            DynamicObject last = latest.get(balance.getLong("accountbank"));
            // Keeps the record with the latest bizdate per account. Because after is strict, the
            // first record read stays on equal dates. Example: balances 5 and 2 days before the
            // report date leave the one from 2 days before.
            if (last == null || balance.getDate("bizdate").after(last.getDate("bizdate"))) {
                latest.put(balance.getLong("accountbank"), balance);
            }
        }
        for (DynamicObject row : needRows) {
            DynamicObject balance = latest.get(row.getLong("sourcebillid"));
            // An account with no balance up to the date leaves the row's existing values.
            if (balance != null) {
                row.set("balancereceivable", balance.getBigDecimal("amount"));
                row.set("standardcurrencybalance", balance.getBigDecimal("localamount"));
                row.set("bankbalancedate", balance.getDate("bizdate"));
            }
        }
    }
}
