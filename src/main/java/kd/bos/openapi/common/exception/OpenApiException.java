package kd.bos.openapi.common.exception;

import kd.bos.openapi.common.constant.ApiErrorCode;

/**
 * An API call's failure with its error code; the args fill the message's %1$s places.
 */
public class OpenApiException extends RuntimeException {

    private final ApiErrorCode errorCode;

    public OpenApiException(ApiErrorCode errorCode, String message, Object... args) {
        this(null, errorCode, message, args);
    }

    public OpenApiException(Throwable cause, ApiErrorCode errorCode, String message, Object... args) {
        // The message is formatted only when args are given, so a lone % is kept literally without
        // args. With args, a bad pattern makes the constructor throw.
        super(args == null || args.length == 0 ? message : String.format(message, args), cause);
        this.errorCode = errorCode;
    }

    public ApiErrorCode getErrorCode() {
        return errorCode;
    }
}
