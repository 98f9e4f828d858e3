package kd.bos.openapi.api.plugin;

/**
 * A plugin that reads an API's request.
 */
public interface ApiDeserializerPlugin {
}
