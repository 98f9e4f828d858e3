// Stand-in for the host platform: copies data entities.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class OrmUtils {

    /**
     * A deep copy of a data entity with its entry rows; clearPrimaryKeyValue leaves the copies'
     * ids empty.
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject source = (DynamicObject) dataEntity;
        DynamicObject copy = new DynamicObject(source.getDataEntityType());
        for (DynamicProperty property : source.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : source.getDynamicObjectCollection(property.getName())) {
                    copy.getDynamicObjectCollection(property.getName()).add(clone(row, onlyDbProperty, clearPrimaryKeyValue));
                }
            } else if (!clearPrimaryKeyValue || property != source.getDataEntityType().getPrimaryKey()) {
                copy.set(property, source.get(property));
            }
        }
        return (T) copy;
    }
}
