// Stand-in for the platform's kd.tmc.fbp library, written from this project's calls.
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SUBMIT("B"), AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
