package kd.bos.openapi.common.constant;

/**
 * Error codes an API call fails with.
 */
public enum ApiErrorCode {
    HTTP_BAD_REQUEST,
    /**
     * Names are printed as they stand, so renaming a constant changes the output.
     */
    Data_Invalid,
    PLUGIN_ERROR,
    Data_Duplicate
}
