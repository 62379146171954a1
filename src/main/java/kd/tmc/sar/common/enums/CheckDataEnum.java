/*
 * Maps the pass and not-pass results of a data check to the codes 1 and 0.
 */
package kd.tmc.sar.common.enums;

/**
 * 数据检查结果
 */
public enum CheckDataEnum {
    PASS("1"),
    NOT_PASS("0");

    private final String code;

    CheckDataEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
