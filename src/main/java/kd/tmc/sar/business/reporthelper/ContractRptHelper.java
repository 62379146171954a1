package kd.tmc.sar.business.reporthelper;

/**
 * 合同报表：按业务日期区间查询
 */
public class ContractRptHelper extends ReportBaseHelper {
}
