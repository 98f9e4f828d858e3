package kd.bos.openapi.api;

import java.util.List;

import kd.bos.openapi.api.result.ApiServiceData;

/**
 * An API: runs a call with its param and builds the API's plugins.
 */
public interface ApiService<P, R> {

    /**
     * Runs the call for param and wraps the answer in ApiServiceData.
     */
    ApiServiceData<R> execute(P param);

    <Plugin> List<Plugin> getPlugin(P param);

    ApiServiceData<R> doExecute(P param);
}
