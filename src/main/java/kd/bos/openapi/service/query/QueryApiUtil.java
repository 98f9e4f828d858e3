/*
 * Runs a paged query for an API and rebuilds the flat query rows into entity-shaped objects. query
 * first asks getPageIds for the ids on the requested page, then queries only those ids for the
 * selected fields plus id. It groups the returned rows by id in result order and passes each group
 * through queryObjToLoadObj, which copies each selected property of the form's type using a
 * PropertyHandle. The select set links the steps: a property is copied only if its dotted path
 * appears in it.
 */
package kd.bos.openapi.service.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.api.params.ApiQueyParam;
import kd.bos.openapi.base.util.DynamicPropertyUtil;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.ComparatorUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.handle.PropertyHandle;
import kd.bos.openapi.handle.PropertyHandleFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryApiUtil {

    private static final Log LOG = LogFactory.getLog(QueryApiUtil.class);

    public static List<DynamicObject> query(ApiQueyParam param, QFilter filter) {
        Set<Object> ids = getPageIds(param, filter);
        if (CollectionUtil.isEmpty(ids)) {
            return Collections.emptyList();
        }
        // Restricting the query to the page's ids keeps the paging decided by getPageIds, and
        // adding the caller's filter again applies its conditions to the row query as well.
        QFilter qFilter = new QFilter("id", "in", ids);
        if (filter != null) {
            qFilter.and(filter);
        }
        Set<String> newSelectSet = ComparatorUtil.getSelect(param.getQuerySelect());
        // id is forced into the select because the rows are grouped by it below.
        newSelectSet.add("id");
        LOG.info("api query fields：" + newSelectSet);
        DynamicObjectCollection collection = QueryServiceHelper.query(param.getFormId(), String.join(",", newSelectSet),
                new QFilter[]{qFilter}, param.getOrderBys());
        if (CollectionUtil.isEmpty(collection)) {
            return Collections.emptyList();
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(param.getFormId());
        // Several rows can share an id; LinkedHashMap keeps the ids in the order the sorted query
        // returned them, and each list becomes one object.
        Map<Object, List<DynamicObject>> idMap = collection.stream()
                .collect(Collectors.groupingBy(it -> it.get("id"), LinkedHashMap::new, Collectors.toList()));
        return queryObjListToLoadObjList(idMap.values(), type, newSelectSet, null);
    }

    public static Set<Object> getPageIds(ApiQueyParam param, QFilter filter) {
        // The page number is passed minus one, so page 1 is requested as index 0 with pageSize
        // rows; only the id field is loaded.
        DynamicObject[] objects = BusinessDataServiceHelper.load(param.getFormId(), "id", filter == null ? null : new QFilter[]{filter}, param.getOrderBys(), param.getPageNo() - 1, param.getPageSize());
        if (CollectionUtil.isEmpty(objects)) {
            return Collections.emptySet();
        }
        // toSet keeps no order, which is why query sorts again with the same order-bys.
        return Arrays.stream(objects).map(it -> it.get("id")).collect(Collectors.toSet());
    }

    public static List<DynamicObject> queryObjListToLoadObjList(Collection<List<DynamicObject>> sourceList, DynamicObjectType targetType, Set<String> select, String fullParentPropName) {
        // A null collection gives null and an empty one gives an empty list; groups that convert
        // to null are dropped.
        if (sourceList == null) {
            return null;
        }
        if (sourceList.isEmpty()) {
            return Collections.emptyList();
        }
        List<DynamicObject> targetList = new ArrayList<>(sourceList.size());
        for (List<DynamicObject> srcList : sourceList) {
            DynamicObject result = queryObjToLoadObj(srcList, targetType, select, fullParentPropName);
            if (result != null) {
                targetList.add(result);
            }
        }
        return targetList;
    }

    public static DynamicObject queryObjToLoadObj(List<DynamicObject> sourceList, DynamicObjectType targetType, Set<String> select, String fullParentPropName) {
        if (CollectionUtil.isEmpty(sourceList)) {
            return null;
        }
        DynamicObject target = (DynamicObject) targetType.createInstance();
        queryObjToLoadObj(sourceList, targetType, select, fullParentPropName, target);
        return target;
    }

    public static DynamicObject queryObjToLoadObj(List<DynamicObject> sourceList, DynamicObjectCollection entry, Set<String> select, String fullParentPropName) {
        if (CollectionUtil.isEmpty(sourceList)) {
            return null;
        }
        // The new row is added to the entry collection before its values are copied, and nothing
        // is added when the source list is empty.
        DynamicObject target = entry.addNew();
        queryObjToLoadObj(sourceList, entry.getDynamicObjectType(), select, fullParentPropName, target);
        return target;
    }

    private static void queryObjToLoadObj(List<DynamicObject> sourceList, DynamicObjectType targetType, Set<String> select, String fullParentPropName, DynamicObject target) {
        for (IDataEntityProperty property : targetType.getProperties()) {
            if (DynamicPropertyUtil.notIncludeProperty(property)) {
                continue;
            }
            String key;
            // A parent path that is null, empty or "$" counts as the root, so the key is the bare
            // property name; with parent "entry" and property "qty" the key is "entry.qty", and
            // the property is copied only if select holds that exact key.
            if (!StringUtil.isEmpty(fullParentPropName) && !"$".equals(fullParentPropName)) {
                key = fullParentPropName;
            } else {
                key = "";
            }
            key = StringUtil.isEmpty(key) ? property.getName() : key + "." + property.getName();
            if (!select.contains(key)) {
                continue;
            }
            PropertyHandle propertyHandle = PropertyHandleFactory.createHandle(fullParentPropName, property, select);
            propertyHandle.copyValue(sourceList, target);
        }
    }

}
