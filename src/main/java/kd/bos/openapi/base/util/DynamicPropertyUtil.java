package kd.bos.openapi.base.util;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Decides which properties a query result leaves out.
 */
public class DynamicPropertyUtil {

    /**
     * A property that is not stored cannot be queried, so the query result leaves it out.
     */
    public static boolean notIncludeProperty(IDataEntityProperty property) {
        return property.isDbIgnore();
    }
}
