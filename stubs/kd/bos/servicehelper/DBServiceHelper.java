// Stand-in for the host platform: new ids, unique in this process.
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {

    private static final AtomicLong LAST_ID = new AtomicLong(100000L);

    public static long genGlobalLongId() {
        return LAST_ID.incrementAndGet();
    }

    public static String genStringId() {
        return Long.toString(genGlobalLongId());
    }
}
