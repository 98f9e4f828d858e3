package kd.bos.openapi.api.plugin;

import kd.bos.openapi.api.plugin.upper.ApiPlugin;

/**
 * A plugin of the save API.
 */
public interface ApiSavePlugin extends ApiPlugin {
}
