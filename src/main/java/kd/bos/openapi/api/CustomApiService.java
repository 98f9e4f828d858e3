package kd.bos.openapi.api;

import java.util.Map;

/**
 * Looks up, invokes and checks the classes behind custom APIs and their plugins.
 */
public interface CustomApiService {

    Object getInstance(String className);

    Object getPluginInstance(String className);

    Class<?> getClass(String className);

    Object invokePlugin(String className, String methodName, Object... params);

    /**
     * pluginOriginType is the origin, such as 4 for a script.
     */
    Object invokePlugin(String className, String methodName, Integer pluginOriginType, Object... params);

    /**
     * Maps each plugin interface to whether className implements it.
     */
    Map<Class<?>, Boolean> getApiPluginResult(String operation, String className);

    Map<Class<?>, Boolean> getApiPluginResult(String operation, String className, Integer pluginType);
}
