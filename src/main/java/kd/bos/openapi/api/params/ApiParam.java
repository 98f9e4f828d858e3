package kd.bos.openapi.api.params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.model.OpenApiRequest;
import kd.bos.openapi.api.plugin.upper.ApiPlugin;

/**
 * What every API call gets: its request and its plugins, by class name, with each plugin's
 * origin type (4: a script).
 *
 * @param <T> the data the API answers with
 * @param <P> the API's plugin interface
 */
public class ApiParam<T, P extends ApiPlugin> {

    private OpenApiRequest request;

    /**
     * Starts empty rather than null. The setter stores the list it is given, null included.
     */
    private List<String> plugins = new ArrayList<>();

    /**
     * Keyed by plugin class name. A name that is not in the map has no origin type.
     */
    private Map<String, Integer> pluginOriginTypeMap = new HashMap<>();

    public OpenApiRequest getRequest() {
        return request;
    }

    public void setRequest(OpenApiRequest request) {
        this.request = request;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<String> plugins) {
        this.plugins = plugins;
    }

    public Map<String, Integer> getPluginOriginTypeMap() {
        return pluginOriginTypeMap;
    }

    public void setPluginOriginTypeMap(Map<String, Integer> pluginOriginTypeMap) {
        this.pluginOriginTypeMap = pluginOriginTypeMap;
    }
}
