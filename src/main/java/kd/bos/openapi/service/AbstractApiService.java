/*
 * Runs an API call inside its own ServiceApiContext and turns plugin names into plugin objects.
 * execute saves any context already set by an outer call and installs a fresh one holding the
 * request and an empty OpenApiResponse. It then hands off to the subclass's doExecute, closes the
 * context and puts the outer one back, so nested API calls each see their own context. getPlugin
 * resolves the plugin names in a parameter into objects, keeping their order.
 */
package kd.bos.openapi.service;

import com.alibaba.fastjson.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.api.ApiService;
import kd.bos.openapi.api.model.OpenApiResponse;
import kd.bos.openapi.api.params.ApiParam;
import kd.bos.openapi.api.plugin.upper.ApiPlugin;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.custom.cache.CustomApiCacheUtil;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.util.McConfigUtil;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.script.ProjectInitializerManager;
import kd.sdk.kingscript.host.ScriptProxyFactory;

/**
 * api多态抽象实现
 */
public abstract class AbstractApiService<P extends ApiParam<?, ? extends ApiPlugin>, R> implements ApiService<P, R> {

    private static final Log LOG = LogFactory.getLog(AbstractApiService.class);

    @Override
    public ApiServiceData<R> execute(P param) {
        if (McConfigUtil.needWriteLogDetail()) {
            LOG.info("API_SERVICE:InstanceId:{}, TraceId:{}, API:{}", Instance.getInstanceId(),
                    RequestContext.get().getTraceId(), param.getRequest().getServiceApiData().getUrl());
        }
        // 嵌套调用前的上下文
        ServiceApiContext<?, ?> preServiceApiContext = ServiceApiContext.getContext();
        ServiceApiContext<?, Map<String, Object>> serviceApiContext = new ServiceApiContext<>(param.getRequest(), new OpenApiResponse());
        ServiceApiContext.set(serviceApiContext);
        try {
            // Only JSON parsing failures become an HTTP bad-request error; any other exception
            // passes through, after the finally block has restored the context.
            ApiServiceData<R> result = doExecute(param);
            result.setPluginInstanceId(Instance.getInstanceId());
            return result;
        } catch (JSONException ex) {
            throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST, ex.getMessage());
        } finally {
            ServiceApiContext.close();
            // When there was no outer context, the thread is left without one after close.
            if (preServiceApiContext != null) {
                ServiceApiContext.set(preServiceApiContext);
            }
        }
    }

    @Override
    public <Plugin> List<Plugin> getPlugin(P param) {
        List<String> plugins = param.getPlugins();
        List<Plugin> res = new ArrayList<>(4);
        Map<String, Integer> pluginOriginTypeMap = param.getPluginOriginTypeMap();
        // Both the plugin list and the origin type map must be non-null; a name missing from the
        // map is loaded as a cached singleton rather than a script proxy.
        for (String plugin : plugins) {
            Integer type = pluginOriginTypeMap.get(plugin);
            // 类型 4 的插件通过脚本代理创建
            if (type != null && 4 == type.intValue()) {
                res.add(ScriptProxyFactory.createPluginProxy(plugin, ProjectInitializerManager::getEngineAutoDebug));
            } else {
                res.add(CustomApiCacheUtil.getOrRegisterSingletonInstance(plugin));
            }
        }
        return res;
    }
}
