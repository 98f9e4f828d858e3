/*
 * Holds process-wide static maps that every save call in the JVM reads and fills. Nothing in this
 * class removes an entry, so everything stored stays for the life of the process.
 */
package kd.bos.openapi.service.save.service.upper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BasedataItem;

/**
 * What save calls in this process share: each entity's blank bill per org and user, and the
 * base data found for each entity.
 */
public class ApiServiceLocalCache {

    /**
     * Keyed by entityNumber/orgId/userId, for example demo_bill/0/u1. A null id is joined in as
     * the text null.
     */
    private static final Map<String, DynamicObject> BLANK_DATA_ENTITIES = new ConcurrentHashMap<>();

    private static final Map<String, Map<BasedataItem, Object>> BASE_PKS = new ConcurrentHashMap<>();

    private static final Map<String, Map<String, Map<Object, DynamicObject>>> BASE_OBJS = new ConcurrentHashMap<>();

    /**
     * Returns null until putBlankDataEntity has stored an entity for that exact triple.
     */
    public static DynamicObject getBlankDataEntity(String entityNumber, String orgId, String userId) {
        return BLANK_DATA_ENTITIES.get(entityNumber + "/" + orgId + "/" + userId);
    }

    public static void putBlankDataEntity(String entityNumber, String orgId, String userId, DynamicObject dataEntity) {
        BLANK_DATA_ENTITIES.put(entityNumber + "/" + orgId + "/" + userId, dataEntity);
    }

    /**
     * computeIfAbsent returns the same inner map on every later call for that entity, so callers
     * fill it directly. Both levels are ConcurrentHashMap, which rejects null keys and null
     * values.
     */
    public static Map<BasedataItem, Object> getBasePKs(String entityNumber) {
        return BASE_PKS.computeIfAbsent(entityNumber, key -> new ConcurrentHashMap<>());
    }

    public static Map<String, Map<Object, DynamicObject>> getBaseOBJs(String entityNumber) {
        return BASE_OBJS.computeIfAbsent(entityNumber, key -> new ConcurrentHashMap<>());
    }
}
