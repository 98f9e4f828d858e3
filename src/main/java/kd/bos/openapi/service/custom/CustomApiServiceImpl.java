/*
 * Implements the custom API service: execution is delegated to SpringUtil.invoke, the static
 * helpers forward class and method introspection to CustomApiParseUtil, and the other methods
 * resolve plugin classes by name through CustomApiCacheUtil. A plugin is either a cached singleton
 * or, for origin type 4, a proxy from ScriptProxyFactory; invokePlugin and getApiPluginResult
 * branch on that type the same way getPlugin in the base class does. Reflection on the resolved
 * instance finds a method by name and argument count, and interface checks report which plugin
 * roles a class fills.
 */
package kd.bos.openapi.service.custom;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.api.CustomApiService;
import kd.bos.openapi.api.params.ApiCustomParam;
import kd.bos.openapi.api.plugin.ApiDeserializerPlugin;
import kd.bos.openapi.api.plugin.ApiSerializerPlugin;
import kd.bos.openapi.api.plugin.upper.ApiPlugin;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.custom.cache.CustomApiCacheUtil;
import kd.bos.openapi.base.custom.info.CustomApiInfo;
import kd.bos.openapi.base.custom.info.CustomApiParam;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ApiOperationType;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.service.AbstractApiService;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.script.ProjectInitializerManager;
import kd.sdk.kingscript.host.ScriptProxyFactory;

public class CustomApiServiceImpl extends AbstractApiService<ApiCustomParam, Object> implements CustomApiService {

    @Override
    public ApiServiceData<Object> doExecute(ApiCustomParam param) {
        return SpringUtil.invoke(param);
    }

    public static CustomApiInfo getCustomApiInfo(String className, String methodName) {
        return CustomApiParseUtil.getCustomApiInfo(className, methodName);
    }

    public static Set<String> getMethodNames(String className) {
        return CustomApiParseUtil.getMethodNames(className);
    }

    public static List<CustomApiParam> getRequest(String className, String methodName) {
        return CustomApiParseUtil.getRequest(className, methodName);
    }

    public static List<CustomApiParam> getResponse(String className, String methodName) {
        return CustomApiParseUtil.getResponse(className, methodName);
    }

    @Override
    public Object getInstance(String className) {
        // A null or empty name yields null without any lookup; unlike getPluginInstance, no
        // interface check is made, so any registered class can be returned as a singleton.
        if (StringUtil.isEmpty(className)) {
            return null;
        }
        Class<?> pluginClass = CustomApiCacheUtil.getOrRegister(className);

        // 注册新版自定义API插件注册为单例
        return CustomApiCacheUtil.getOrRegisterSingletonInstance(pluginClass);
    }

    @Override
    public Object getPluginInstance(String className) {
        if (StringUtil.isEmpty(className)) {
            return null;
        }
        Class<?> pluginClass = CustomApiCacheUtil.getOrRegister(className);
        // The class must implement at least one of the three plugin interfaces; otherwise an
        // OpenApiException naming the class is thrown, so a plain helper class is rejected here
        // instead of being returned as a singleton.
        if (!ApiPlugin.class.isAssignableFrom(pluginClass)
                && !ApiDeserializerPlugin.class.isAssignableFrom(pluginClass)
                && !ApiSerializerPlugin.class.isAssignableFrom(pluginClass)) {
            throw new OpenApiException(ApiErrorCode.Data_Invalid,
                    ResManager.loadKDString("%1$s插件必须实现 ApiXXXPlugin 或 ApiSerializerPlugin 或 ApiDeserializerPlugin 接口。",
                            "AbstractSaveService_15",
                            ResSystemType.SERVICE.getType(),
                            new Object[0]),
                    pluginClass.getName());
        }
        // 注册新版自定义API插件注册为单例
        return CustomApiCacheUtil.getOrRegisterSingletonInstance(pluginClass);
    }

    @Override
    public Class<?> getClass(String className) {
        if (StringUtil.isEmpty(className)) {
            return null;
        }
        return CustomApiCacheUtil.getOrRegister(className);
    }

    @Override
    public Object invokePlugin(String className, String methodName, Object... params) {
        // A null origin type always takes the singleton branch of the overload below.
        return invokePlugin(className, methodName, null, params);
    }

    @Override
    public Object invokePlugin(String className, String methodName, Integer pluginOriginType, Object... params) {
        Object instance;
        // Origin type 4 takes a proxy from ScriptProxyFactory; any other value, including null,
        // uses the singleton cache.
        if (pluginOriginType != null && 4 == pluginOriginType.intValue()) {
            instance = ScriptProxyFactory.createPluginProxy(className, ProjectInitializerManager::getEngineAutoDebug);
        } else {
            instance = CustomApiCacheUtil.getOrRegisterSingletonInstance(className);
        }
        // Candidates are methods with the given name and exactly as many parameters as there are
        // arguments, grouped by declaring class in encounter order; a null params array matches
        // only zero-parameter methods. Parameter types are not compared, so a call with two
        // arguments considers every two-parameter method of that name.
        LinkedHashMap<? extends Class<?>, List<Method>> methodMap = Arrays.stream(ReflectionUtils.getAllDeclaredMethods(instance.getClass()))
                .filter(it -> it.getName().equals(methodName) && it.getParameterCount() == (params == null ? 0 : params.length))
                .collect(Collectors.groupingBy(Method::getDeclaringClass, LinkedHashMap::new, Collectors.toList()));
        if (methodMap.isEmpty()) {
            throw new OpenApiException(ApiErrorCode.PLUGIN_ERROR, className + "#" + methodName + " not found.");
        }
        // Only the group of the first declaring class is used; two matching methods there, such as
        // foo(String, int) and foo(Object, Object) for a two-argument call, raise an error instead
        // of one being picked.
        List<Method> methods = methodMap.entrySet().iterator().next().getValue();
        if (methods.size() != 1) {
            throw new OpenApiException(ApiErrorCode.Data_Invalid,
                    ResManager.loadKDString("类 %1$s 中找到多个同名方法 %2$s", "CustomApiParseUtil_16", ResSystemType.SERVICE.getType()),
                    instance.getClass().getName(), methodName);
        }
        Method method = methods.get(0);
        // A null varargs array is replaced by an empty one, so the reflective call receives zero
        // arguments.
        Object[] args = params == null ? new Object[0] : params;
        return ReflectionUtils.invokeMethod(method, instance, args);
    }

    @Override
    public Map<Class<?>, Boolean> getApiPluginResult(String operation, String className) {
        return getApiPluginResult(operation, className, null);
    }

    @Override
    public Map<Class<?>, Boolean> getApiPluginResult(String operation, String className, Integer pluginType) {
        Class<?> aClass;
        // For script plugins the role check runs on the proxy's runtime class; otherwise it runs
        // on the registered class.
        if (pluginType != null && 4 == pluginType.intValue()) {
            Object pluginProxy = ScriptProxyFactory.createPluginProxy(className, ProjectInitializerManager::getEngineAutoDebug);
            aClass = pluginProxy.getClass();
        } else {
            aClass = getClass(className);
        }
        Map<Class<?>, Boolean> result = new HashMap<>(16);
        // The operation-specific plugin interface is included only when an operation is given, so
        // an empty operation yields a map with just the serializer and deserializer entries, two
        // keys instead of three.
        if (StringUtil.isNotEmpty(operation)) {
            ApiOperationType curOpt = ApiOperationType.getTypeByOp(operation);
            Class<? extends ApiPlugin> pluginClass = curOpt.getPluginClass();
            result.put(pluginClass, pluginClass.isAssignableFrom(aClass));
        }
        result.put(ApiSerializerPlugin.class, ApiSerializerPlugin.class.isAssignableFrom(aClass));
        result.put(ApiDeserializerPlugin.class, ApiDeserializerPlugin.class.isAssignableFrom(aClass));
        return result;
    }

    /**
     * Looks the class up through the same registry as the other methods and reports whether the
     * ApiController annotation is present on it.
     */
    public static Boolean isHasApiControllerAnnotation(String className) {
        Class<?> cls = CustomApiCacheUtil.getOrRegister(className);
        ApiController apiController = cls.getAnnotation(ApiController.class);
        return apiController != null;
    }

}
