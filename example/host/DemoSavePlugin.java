package host;

import kd.bos.openapi.api.plugin.ApiSavePlugin;

/**
 * A save API plugin a caller supplies.
 */
public class DemoSavePlugin implements ApiSavePlugin {
}
