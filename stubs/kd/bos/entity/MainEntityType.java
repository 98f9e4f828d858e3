// Stand-in for the host platform: the type of a form's main entity.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends EntityType {

    public MainEntityType(String name, List<DynamicProperty> properties) {
        super(name, properties);
    }
}
