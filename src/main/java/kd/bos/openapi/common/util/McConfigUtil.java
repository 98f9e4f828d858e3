package kd.bos.openapi.common.util;

/**
 * Switches read from the configuration; the JVM's system properties hold it here.
 */
public class McConfigUtil {

    /**
     * Whether each API call writes a detailed log line: off unless openapi.log.detail is true.
     */
    public static boolean needWriteLogDetail() {
        // True only when the property is "true", in any case. When it is absent or has any other
        // value, this is false.
        return Boolean.getBoolean("openapi.log.detail");
    }
}
