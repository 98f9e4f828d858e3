// Stand-in for the host platform: the id of the service instance, here this JVM's name.
package kd.bos.instance;

import java.lang.management.ManagementFactory;

public class Instance {

    public static String getInstanceId() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }
}
