package kd.bos.openapi.api.plugin.upper;

/**
 * A plugin of an API operation.
 */
public interface ApiPlugin {
}
