// Stand-in for the host platform: the type of a data entity or entry row, its properties in order.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.PKFieldProp;

public class DynamicObjectType implements IDataEntityType {

    private final String name;

    private final List<DynamicProperty> properties;

    private final String version = UUID.randomUUID().toString();

    public DynamicObjectType(String name, List<DynamicProperty> properties) {
        this.name = name;
        this.properties = properties;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<DynamicProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return properties.stream().filter(it -> it.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The first primary key field, or null.
     */
    public IDataEntityProperty getPrimaryKey() {
        return properties.stream().filter(it -> it instanceof PKFieldProp).findFirst().orElse(null);
    }

    /**
     * Each type is a version of its own.
     */
    public String getVersion() {
        return version;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }
}
