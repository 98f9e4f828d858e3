// Stand-in for the host platform: an entity's type with its entries and their fields.
package kd.bos.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {

    public EntityType(String name, List<DynamicProperty> properties) {
        super(name, properties);
    }

    /**
     * The property at a path such as entryentity.qty, or null.
     */
    public IDataEntityProperty findProperty(String path) {
        DynamicObjectType type = this;
        DynamicProperty property = null;
        for (String name : path.split("\\.")) {
            property = type == null ? null : type.getProperty(name);
            type = property instanceof EntryProp ? ((EntryProp) property).getItemType() : null;
        }
        return property;
    }

    /**
     * The fields of the entity and of its entries, by name.
     */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new HashMap<>();
        for (DynamicProperty property : getProperties()) {
            if (property instanceof EntryProp) {
                ((EntryProp) property).getItemType().getProperties().forEach(it -> fields.put(it.getName(), it));
            } else {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }

    /**
     * The entries' row types, by entry name.
     */
    public Map<String, DynamicObjectType> getAllEntities() {
        Map<String, DynamicObjectType> entities = new LinkedHashMap<>();
        for (DynamicProperty property : getProperties()) {
            if (property instanceof EntryProp) {
                entities.put(property.getName(), ((EntryProp) property).getItemType());
            }
        }
        return entities;
    }
}
