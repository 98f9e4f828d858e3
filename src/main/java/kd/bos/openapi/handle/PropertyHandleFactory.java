/*
 * Builds the copy step for each property when flat query rows are turned back into a loaded bill.
 * A field reads one value from the rows. An entry recurses through QueryApiUtil.queryObjToLoadObj
 * with its own path as the parent, and passes the select set on unchanged.
 */
package kd.bos.openapi.handle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.service.query.QueryApiUtil;

public class PropertyHandleFactory {

    /**
     * A field takes its value from the rows under its path; an entry groups the rows by its row
     * and fills one new entry row per group.
     */
    public static PropertyHandle createHandle(String parentPath, IDataEntityProperty property, Set<String> select) {
        // Top-level properties use their bare name; deeper ones get the parent path as a prefix,
        // so qty under entryentity is read as entryentity.qty.
        String path = StringUtil.isEmpty(parentPath) || "$".equals(parentPath) ? property.getName()
                : parentPath + "." + property.getName();
        if (!(property instanceof EntryProp)) {
            // Only the first row is read, so an empty rows list throws.
            return (rows, target) -> target.set(property, rows.get(0).get(path));
        }
        return (rows, target) -> {
            // Rows whose entry value is null are dropped, and the LinkedHashMap keeps the groups
            // in the order they first appear.
            Map<Object, List<DynamicObject>> entryRows = rows.stream().filter(row -> row.get(path) != null)
                    .collect(Collectors.groupingBy(row -> row.get(path), LinkedHashMap::new, Collectors.toList()));
            DynamicObjectCollection entry = (DynamicObjectCollection) target.get(property);
            entryRows.values().forEach(group -> QueryApiUtil.queryObjToLoadObj(group, entry, select, path));
        };
    }
}
