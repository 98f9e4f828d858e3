// Stand-in for the host platform: a field, with the value a new entity starts with.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {

    private Object defValue;

    public FieldProp(String name, Class<?> propertyType) {
        super(name, propertyType);
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }
}
