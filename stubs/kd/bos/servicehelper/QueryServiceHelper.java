// Stand-in for the host platform: queries the in-memory store: flat rows of the selected field paths, one per entry row when an entry is selected.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    /**
     * Rows keyed by the selected paths (an entry's own path gives its row id) that meet the
     * filters, in orderBy order ("field [asc|desc], ...").
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String> select = split(selectFields);
        List<String> orders = split(orderBy);
        String entry = Stream.concat(select.stream(), orders.stream()).map(it -> it.split("[. ]")[0])
                .filter(type.getAllEntities()::containsKey).findFirst().orElse(null);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject bill : BusinessDataServiceHelper.store(entityName).values()) {
            Map<String, Object> head = new HashMap<>();
            type.getProperties().stream().filter(it -> !(it instanceof EntryProp)).forEach(it -> head.put(it.getName(), bill.get(it)));
            List<DynamicObject> entryRows = entry == null ? Collections.emptyList() : bill.getDynamicObjectCollection(entry);
            if (entryRows.isEmpty()) {
                rows.add(head);
            }
            for (DynamicObject entryRow : entryRows) {
                Map<String, Object> row = new HashMap<>(head);
                row.put(entry, entryRow.getPkValue());
                entryRow.getDataEntityType().getProperties().forEach(it -> row.put(entry + "." + it.getName(), entryRow.get(it)));
                rows.add(row);
            }
        }
        rows.removeIf(row -> filters != null && !Arrays.stream(filters).allMatch(it -> it == null || it.test(row)));
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (String by : orders) {
            String[] parts = by.split("\\s+");
            Comparator<Map<String, Object>> field = Comparator.comparing(row -> (Comparable) row.get(parts[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? field.reversed() : field);
        }
        rows.sort(order);
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entityName,
                select.stream().map(it -> new DynamicProperty(it, Object.class)).collect(Collectors.toList())));
        for (Map<String, Object> row : rows) {
            DynamicObject flat = result.addNew();
            select.forEach(it -> flat.set(it, row.get(it)));
        }
        return result;
    }

    private static List<String> split(String fields) {
        return fields == null ? Collections.emptyList()
                : Arrays.stream(fields.split(",")).map(String::trim).filter(it -> !it.isEmpty()).collect(Collectors.toList());
    }
}
