package kd.bos.openapi.api.result;

/**
 * What an API call returns: its data and the instance that served it.
 */
public class ApiServiceData<R> {

    private final R data;

    /**
     * Null until the serving instance sets it. The data is fixed when the object is built.
     */
    private String pluginInstanceId;

    private ApiServiceData(R data) {
        this.data = data;
    }

    public static <R> ApiServiceData<R> of(R data) {
        return new ApiServiceData<>(data);
    }

    public R getData() {
        return data;
    }

    public String getPluginInstanceId() {
        return pluginInstanceId;
    }

    public void setPluginInstanceId(String pluginInstanceId) {
        this.pluginInstanceId = pluginInstanceId;
    }
}
