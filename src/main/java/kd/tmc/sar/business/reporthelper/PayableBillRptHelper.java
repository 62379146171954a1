package kd.tmc.sar.business.reporthelper;

/**
 * 应付票据报表：按报送日期查询
 */
public class PayableBillRptHelper extends ReportBaseHelper {
}
