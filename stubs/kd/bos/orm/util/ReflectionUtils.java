// Stand-in for the host platform: reflection helpers, handing on to spring-core's.
package kd.bos.orm.util;

import java.lang.reflect.Method;

public class ReflectionUtils {

    public static Method[] getAllDeclaredMethods(Class<?> leafClass) {
        return org.springframework.util.ReflectionUtils.getAllDeclaredMethods(leafClass);
    }

    public static Object invokeMethod(Method method, Object target, Object... args) {
        return org.springframework.util.ReflectionUtils.invokeMethod(method, target, args);
    }
}
