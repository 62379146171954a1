/*
 * Lists the debt source bill types by entity id. isEquals compares a string with that id,
 * case-sensitively, and returns false for null.
 */
package kd.tmc.sar.common.enums;

/**
 * description: 债务源单类型（债务信息明细表 billtype）
 */
public enum BillTypeEnum {
    /** 债券发行 */
    CFM_LOANBILL_BOND("cfm_loanbill_bond"),
    /** 提款处理 */
    CFM_LOANBILL("cfm_loanbill");

    private final String value;

    BillTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isEquals(String value) {
        return this.value.equals(value);
    }
}
