/*
 * Maps an operation name to the plugin interface that the operation calls; SAVE, named save and
 * paired with ApiSavePlugin, is the only constant.
 */
package kd.bos.openapi.common.constant;

import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.api.plugin.upper.ApiPlugin;
import kd.bos.openapi.common.exception.OpenApiException;

/**
 * API operations and the plugin interface each one calls.
 */
public enum ApiOperationType {
    SAVE("save", ApiSavePlugin.class);

    private final String op;

    private final Class<? extends ApiPlugin> pluginClass;

    ApiOperationType(String op, Class<? extends ApiPlugin> pluginClass) {
        this.op = op;
        this.pluginClass = pluginClass;
    }

    /**
     * Matching is exact and case-sensitive: save finds SAVE, while Save or null throws
     * HTTP_BAD_REQUEST with the name in the message.
     */
    public static ApiOperationType getTypeByOp(String op) {
        for (ApiOperationType type : values()) {
            if (type.op.equals(op)) {
                return type;
            }
        }
        throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST, "operation %1$s not found.", op);
    }

    public Class<? extends ApiPlugin> getPluginClass() {
        return pluginClass;
    }
}
