package kd.tmc.sar.business.reporthelper;

/**
 * 应收票据报表：按报送日期查询
 */
public class ReceivableBillRptHelper extends ReportBaseHelper {
}
