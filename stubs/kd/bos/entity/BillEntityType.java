// Stand-in for the host platform: the type of a bill, naming its number and status fields.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BillEntityType extends MainEntityType {

    private final String billNo;

    private final String billStatus;

    public BillEntityType(String name, List<DynamicProperty> properties, String billNo, String billStatus) {
        super(name, properties);
        this.billNo = billNo;
        this.billStatus = billStatus;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }
}
