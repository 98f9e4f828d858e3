package kd.bos.openapi.service.context;

import kd.bos.openapi.api.model.OpenApiRequest;

/**
 * The request and response of the API call that the current thread runs.
 */
public class ServiceApiContext<Q extends OpenApiRequest, R> {

    /**
     * Each thread sees only the context it set itself.
     */
    private static final ThreadLocal<ServiceApiContext<?, ?>> CURRENT = new ThreadLocal<>();

    private final Q request;

    private final R response;

    public ServiceApiContext(Q request, R response) {
        this.request = request;
        this.response = response;
    }

    public static ServiceApiContext<?, ?> getContext() {
        return CURRENT.get();
    }

    /**
     * Replaces any context the thread already holds.
     */
    public static void set(ServiceApiContext<?, ?> context) {
        CURRENT.set(context);
    }

    /**
     * Must run after each call. On a pooled thread, the next call would otherwise see the old
     * request.
     */
    public static void close() {
        CURRENT.remove();
    }

    /**
     * The current call's request, or null when no call runs.
     */
    public static OpenApiRequest getRequest() {
        ServiceApiContext<?, ?> context = CURRENT.get();
        return context == null ? null : context.request;
    }
}
