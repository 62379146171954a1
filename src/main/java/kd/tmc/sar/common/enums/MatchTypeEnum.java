/*
 * Lists the fetch types used as matchtype values; getValue returns the stored string of each.
 */
package kd.tmc.sar.common.enums;

/**
 * description: 取数类型（融资往来指标取数规则 matchtype）
 */
public enum MatchTypeEnum {
    /** 装载融资债券 */
    LOADBILLBOND("loadbillbond"),
    /** 银行借款 */
    BANKLOANS("bankloans");

    private final String value;

    MatchTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
