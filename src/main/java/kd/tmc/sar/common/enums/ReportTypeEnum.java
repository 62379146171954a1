/*
 * Lists the three reported data items, each carrying the name used in export file names.
 */
package kd.tmc.sar.common.enums;

/**
 * 报送数据项，值用作导出文件名中的数据项名
 */
public enum ReportTypeEnum {
    FINADERIBUSINESS("金融衍生业务"),
    RECEACCOUNT("应收账款"),
    PAYACCOUNT("应付账款");

    private final String value;

    ReportTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
