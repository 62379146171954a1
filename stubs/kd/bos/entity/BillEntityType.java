// Stand-in for the host platform, written from this project's calls.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BillEntityType extends MainEntityType {
    private final String billNo;

    public BillEntityType(String name, String caption, String billNo) {
        super(name, caption);
        this.billNo = billNo;
        registerSimpleProperty(new DynamicSimpleProperty(billNo, String.class, null));
    }

    public String getBillNo() {
        return billNo;
    }
}
