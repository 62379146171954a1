package kd.tmc.sar.business.reporthelper;

/**
 * 增值税发票报表：按业务日期区间查询
 */
public class VatInvoiceHelper extends ReportBaseHelper {
}
