package kd.tmc.sar.business.reporthelper;

/**
 * 保函报表：按报送日期查询
 */
public class GuaranteeRptHelper extends ReportBaseHelper {
}
