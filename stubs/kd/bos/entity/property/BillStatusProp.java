// Stand-in for the host platform: a bill's status field and its items.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public class BillStatusProp extends FieldProp {

    private final List<ValueMapItem> comboItems;

    public BillStatusProp(String name, List<ValueMapItem> comboItems) {
        super(name, String.class);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
