/*
 * Drives the bank account report list. setFilter adds an end-date filter from
 * BankAccountRptHelper, and specialHandler lets the same helper recompute computed columns only
 * for the entries that need lookup. setDataCheck marks each row pass or fail after the base check
 * has run. Business events delete report rows by source bill id, and hyperlinks map a report row
 * to its source account through sourcebillid.
 */
package kd.tmc.sar.formplugin.fund;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.sar.business.reporthelper.BankAccountRptHelper;
import kd.tmc.sar.common.enums.CheckDataEnum;

import org.apache.commons.lang3.StringUtils;

public class SarBankAccountBillPlugin extends SarReportTplListPlugin {
    private static final Log LOGGER = LogFactory.getLog(SarBankAccountBillPlugin.class);

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        Date[] date = getDate();// 时间
        Date endDate = date[0];
        if (endDate != null) {
            BankAccountRptHelper helper = new BankAccountRptHelper();
            QFilter qFilter = helper.getQueryQFilter(endDate);
            qFilters.add(qFilter);
            // The list being extended is the event's own filter list, so it is set back as the
            // custom filters with the date filter appended.
            e.setCustomQFilters(qFilters);
        }
    }

    @Override
    public Object handleEvent(KDBizEvent evt) {
        if (evt instanceof EntityEvent) {
            EntityEvent entityEvent = (EntityEvent) evt;
            List<String> businesskeys = entityEvent.getBusinesskeys();
            if (!CollectionUtils.isEmpty(businesskeys)) {
                String billNumber = "sar_bankaccountbill";
                if (StringUtils.isEmpty(billNumber)) {
                    throw new KDBizException(ResManager.loadKDString("单据标识不存在。", "SAR-E-416501", "tmc-sar-formplugin"));
                }
                // Long.parseLong throws NumberFormatException for any business key that is not a
                // plain number, which aborts the delete.
                List<Long> sourceBillIds = businesskeys.stream().map(Long::parseLong).collect(Collectors.toList());
                QFilter qFilter = new QFilter("sourcebillid", "in", sourceBillIds);
                DeleteServiceHelper.delete(billNumber, new QFilter[] {qFilter});
            }
        }
        return null;
    }

    @Override
    public String getHyperLinkNumber(Long selectedRowPkId) {
        return "am_accountbank";
    }

    @Override
    public Long getOriginalPkid(Long pkid) {
        // Loads only sourcebillid; if no row is found, the report row id itself is returned.
        DynamicObject dynamicObject =
            BusinessDataServiceHelper.loadSingleFromCache(pkid, "sar_bankaccountbill", "sourcebillid");
        if (dynamicObject != null) {
            pkid = dynamicObject.getLong("sourcebillid");
        }
        return pkid;
    }

    @Override
    protected void specialHandler(List<DynamicObject> dataCollection) {
        long start = TimeServiceHelper.getTimeStamp();
        LOGGER.info("银行账户--开始处理动态计算列");
        Set<Long> needSelectIds = getNeedSelectEntryIds(dataCollection);
        // No lookup is done when no entry needs selecting, and the closing timing log is then
        // skipped as well.
        if (CollectionUtils.isEmpty(needSelectIds)) {
            return;
        }

        Date endDate = getDate()[0];
        BankAccountRptHelper helper = new BankAccountRptHelper();
        helper.setNewValue(dataCollection, endDate, needSelectIds);
        long end = TimeServiceHelper.getTimeStamp();
        // Elapsed milliseconds become seconds with two decimals; for example, 1234 ms is logged as
        // 1.23.
        BigDecimal time = new BigDecimal(end - start).divide(new BigDecimal(1000), 2, RoundingMode.HALF_UP);
        LOGGER.info("银行账户--结束处理动态计算列，耗时：{}s", time);
    }

    @Override
    protected void setDataCheck(DynamicObjectCollection dataCollection) {
        super.setDataCheck(dataCollection);
        long start = TimeServiceHelper.getTimeStamp();
        for (DynamicObject dynamicObject : dataCollection) {
            // Each check below only sets error and none returns early, so every field is evaluated
            // for each row.
            boolean error = false;
            if (StringUtils.isEmpty(dynamicObject.getString("openunitcode"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("cltname"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("comlevel"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("accountname"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("accountno"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("subcompany"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("bancnapsname"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("bankcodenumber"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("country"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("bankheadoffice"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("crncycode"))) {
                error = true;
            }
            // Both balances must be present and non-zero; a balance of 0.00 fails just as null
            // does, because compareTo ignores scale.
            if (dynamicObject.getBigDecimal("balancereceivable") == null
                || dynamicObject.getBigDecimal("balancereceivable").compareTo(BigDecimal.ZERO) == 0) {
                error = true;
            }
            if (dynamicObject.getBigDecimal("standardcurrencybalance") == null
                || dynamicObject.getBigDecimal("standardcurrencybalance").compareTo(BigDecimal.ZERO) == 0) {
                error = true;
            }
            // Date fields are read as strings and only checked for null, so any non-null value
            // passes.
            if (dynamicObject.getString("bankbalancedate") == null) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("accounttype"))) {
                error = true;
            }
            String directtype = dynamicObject.getString("directtype");
            if (StringUtils.isEmpty(directtype)) {
                error = true;
            }
            // A directtime is required only when directtype is "T01".
            if (StringUtils.isNotEmpty(directtype) && "T01".equals(directtype) && dynamicObject.getDate("directtime")
                == null) {
                error = true;
            }

            if (StringUtils.isEmpty(dynamicObject.getString("onlinetype"))) {
                error = true;
            }
            if (StringUtils.isEmpty(dynamicObject.getString("accountsta"))) {
                error = true;
            }

            if (dynamicObject.getString("accountstartdt") == null) {
                error = true;
            }
            if (dynamicObject.getString("accountenddt") == null) {
                error = true;
            }

            // An errormsg of "B" fails the row on its own and is kept as it is below.
            if (Objects.equals(dynamicObject.getString("errormsg"), "B")) {
                error = true;
            }
            // Example: a row that is complete except for a zero balancereceivable gets NOT_PASS
            // with errormsg "A". A row whose errormsg is already "B" keeps "B". A row that passes
            // keeps whatever errormsg it had.
            if (error) {
                dynamicObject.set("datacheck", CheckDataEnum.NOT_PASS.getCode());
                if (!"B".equals(dynamicObject.getString("errormsg"))) {
                    dynamicObject.set("errormsg", "A");
                }
            } else {
                dynamicObject.set("datacheck", CheckDataEnum.PASS.getCode());
            }
        }
        long end = TimeServiceHelper.getTimeStamp();
        BigDecimal time = new BigDecimal(end - start).divide(new BigDecimal(1000), 2, RoundingMode.HALF_UP);
        LOGGER.info("银行账户-数据检查耗时：{}s", time);
    }

    @Override
    public Date getDefaultEndDate() {
        // Both defaults are based on the same previous-day value; the start date passes it through
        // getDataFormat with true.
        return DateUtils.getNextDay(TimeServiceHelper.now(), -1);
    }

    @Override
    public Date getDefaultStartDate() {
        return DateUtils.getDataFormat(DateUtils.getNextDay(TimeServiceHelper.now(), -1), true);
    }

}
