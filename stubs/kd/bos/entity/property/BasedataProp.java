// Stand-in for the host platform: a field referring to base data; no base data is served here.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public abstract class BasedataProp extends DynamicProperty {

    protected BasedataProp(String name, Class<?> propertyType) {
        super(name, propertyType);
    }

    public abstract DynamicObjectType getComplexType();

    public abstract IDataEntityProperty getRefIdProp();
}
