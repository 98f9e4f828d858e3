// Stand-in for the host platform: loads whole bills from the in-memory store that the save operation fills.
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    /**
     * The bills kept in memory for an entity, by id in the order they were first saved.
     */
    public static Map<Object, DynamicObject> store(String entityName) {
        return STORE.computeIfAbsent(entityName, key -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /**
     * Copies of the whole bills of one page (index from 0) of those that meet the filters, in
     * orderBy order.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy,
            int pageIndex, int pageSize) {
        Map<Object, DynamicObject> bills = store(entityName);
        // selectFields is ignored here; the platform loads only the selected fields.
        return QueryServiceHelper.query(entityName, "id", filters, orderBy).stream().map(it -> it.get("id")).distinct()
                .skip((long) pageIndex * pageSize).limit(pageSize)
                .map(id -> OrmUtils.clone(bills.get(id), false, false)).toArray(DynamicObject[]::new);
    }
}
