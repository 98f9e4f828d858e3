/*
 * Describes one custom API as an immutable holder: the constructor sets all four fields, and the
 * class offers only getters. The two lists are stored as given, not copied, so later changes a
 * caller makes to them show through getRequest and getResponse.
 */
package kd.bos.openapi.base.custom.info;

import java.util.List;

/**
 * A custom API: its class, method, request parameters and response properties.
 */
public class CustomApiInfo {

    private final String className;

    private final String methodName;

    private final List<CustomApiParam> request;

    private final List<CustomApiParam> response;

    public CustomApiInfo(String className, String methodName, List<CustomApiParam> request, List<CustomApiParam> response) {
        this.className = className;
        this.methodName = methodName;
        this.request = request;
        this.response = response;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public List<CustomApiParam> getRequest() {
        return request;
    }

    public List<CustomApiParam> getResponse() {
        return response;
    }
}
