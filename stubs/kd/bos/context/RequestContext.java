// Stand-in for the host platform: the context of the request being served, here one for the process.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private final String traceId = UUID.randomUUID().toString();

    private String userId;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * No organisations here: every request is served for the root org 0.
     */
    public long getOrgId() {
        return 0L;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
