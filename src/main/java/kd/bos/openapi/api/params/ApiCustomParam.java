package kd.bos.openapi.api.params;

import kd.bos.openapi.api.plugin.upper.ApiPlugin;

/**
 * A custom API call: the controller class, its method and the request body (JSON text).
 */
public class ApiCustomParam extends ApiParam<Object, ApiPlugin> {

    /**
     * The data type is Object because each controller method answers with its own type.
     */
    private String className;

    private String methodName;

    /**
     * Held as raw JSON text; nothing here parses it.
     */
    private String body;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
