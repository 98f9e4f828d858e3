package kd.bos.openapi.api.plugin;

/**
 * A plugin that writes an API's response.
 */
public interface ApiSerializerPlugin {
}
