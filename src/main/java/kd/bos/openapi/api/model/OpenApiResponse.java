package kd.bos.openapi.api.model;

import java.util.HashMap;

/**
 * The response of an API call, filled while the call runs.
 */
public class OpenApiResponse extends HashMap<String, Object> {
}
