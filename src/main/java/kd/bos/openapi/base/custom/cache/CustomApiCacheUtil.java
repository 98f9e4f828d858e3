/*
 * Resolves classes by name and keeps one instance per class, both in static concurrent maps that
 * every caller shares. The name-based instance lookup resolves the class through the class cache
 * first, so it returns the same object as the Class-based lookup. A failed load or construction is
 * thrown as OpenApiException with PLUGIN_ERROR. computeIfAbsent stores nothing when its function
 * throws, so the next call tries again.
 */
package kd.bos.openapi.base.custom.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;

/**
 * The classes of custom APIs and plugins, loaded once by name, and one shared instance of each.
 */
public class CustomApiCacheUtil {

    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<>();

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static Class<?> getOrRegister(String className) {
        return CLASSES.computeIfAbsent(className, name -> {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new OpenApiException(e, ApiErrorCode.PLUGIN_ERROR, name + " not found.");
            }
        });
    }

    public static <T> T getOrRegisterSingletonInstance(String className) {
        return getOrRegisterSingletonInstance(getOrRegister(className));
    }

    @SuppressWarnings("unchecked")
    public static <T> T getOrRegisterSingletonInstance(Class<?> cls) {
        return (T) INSTANCES.computeIfAbsent(cls, c -> {
            try {
                // Needs a no-argument constructor that reflection can reach; otherwise the class
                // is reported as one that can not be created.
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new OpenApiException(e, ApiErrorCode.PLUGIN_ERROR, c.getName() + " can not be created.");
            }
        });
    }
}
