// Stand-in for the host platform: the primary key field of an entity or entry row.
package kd.bos.entity.property;

import kd.bos.dataentity.utils.StringUtils;

public class PKFieldProp extends FieldProp {

    public PKFieldProp(String name, Class<?> propertyType) {
        super(name, propertyType);
    }

    /**
     * Tells an empty key, one not given yet (null, blank or 0), from a given one.
     */
    public ValueComparator getValueComparator() {
        return value -> StringUtils.isBlank(value) || Long.valueOf(0L).equals(value);
    }

    public interface ValueComparator {

        boolean compareValue(Object value);
    }
}
