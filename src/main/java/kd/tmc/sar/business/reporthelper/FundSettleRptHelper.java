package kd.tmc.sar.business.reporthelper;

/**
 * 资金结算报表：按业务日期区间查询
 */
public class FundSettleRptHelper extends ReportBaseHelper {
}
