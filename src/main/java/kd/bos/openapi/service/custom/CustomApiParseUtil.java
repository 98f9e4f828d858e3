/*
 * Describes and locates the public methods that a controller class declares itself, loading the
 * class through CustomApiCacheUtil.getOrRegister. getMethod is the shared lookup: getRequest and
 * getResponse both resolve their method through it, so an absent or overloaded name fails the same
 * way everywhere, and SpringUtil reuses it with PARAMETER_NAMES when it runs the method. Request
 * entries pair each parameter name with its generic type name. Response entries come from the
 * return type's bean properties, or from the type itself when it is a plain value.
 */
package kd.bos.openapi.service.custom;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.util.ClassUtils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.base.custom.cache.CustomApiCacheUtil;
import kd.bos.openapi.base.custom.info.CustomApiInfo;
import kd.bos.openapi.base.custom.info.CustomApiParam;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;

/**
 * Reads a custom API from its controller class: the public methods it declares, a method's
 * parameters and its return type's properties.
 */
public class CustomApiParseUtil {

    /**
     * Shared with SpringUtil so that the names a request is described with are the same names its
     * body values are bound by.
     */
    static final ParameterNameDiscoverer PARAMETER_NAMES = new DefaultParameterNameDiscoverer();

    /**
     * Only methods the class declares count, not inherited ones. The TreeSet sorts the names and
     * folds overloads into one entry, so two echo methods give just {echo}.
     */
    public static Set<String> getMethodNames(String className) {
        return publicMethods(CustomApiCacheUtil.getOrRegister(className)).map(Method::getName)
                .collect(Collectors.toCollection(TreeSet::new));
    }

    public static CustomApiInfo getCustomApiInfo(String className, String methodName) {
        return new CustomApiInfo(className, methodName, getRequest(className, methodName), getResponse(className, methodName));
    }

    /**
     * Gives one entry per parameter in declaration order, so greet(String name, int count) gives
     * name/java.lang.String and then count/int. Generic parameter types keep their arguments in
     * the type name, such as java.util.List<java.lang.String>.
     */
    public static List<CustomApiParam> getRequest(String className, String methodName) {
        Method method = getMethod(CustomApiCacheUtil.getOrRegister(className), methodName);
        String[] names = PARAMETER_NAMES.getParameterNames(method);
        List<CustomApiParam> request = new ArrayList<>(names.length);
        for (int i = 0; i < names.length; i++) {
            request.add(new CustomApiParam(names[i], method.getGenericParameterTypes()[i].getTypeName()));
        }
        return request;
    }

    /**
     * A plain value type such as a String or a number gives one entry, with no name, for itself.
     */
    public static List<CustomApiParam> getResponse(String className, String methodName) {
        // getReturnType gives the erased class, so a generic return type is described by its raw
        // class's properties.
        Class<?> type = getMethod(CustomApiCacheUtil.getOrRegister(className), methodName).getReturnType();
        // Primitives, their wrappers, any CharSequence and any Number count as plain values.
        // Number also covers BigDecimal, which isPrimitiveOrWrapper alone does not. void also
        // passes isPrimitiveOrWrapper, so a void method gives one entry of type void.
        if (ClassUtils.isPrimitiveOrWrapper(type) || CharSequence.class.isAssignableFrom(type)
                || Number.class.isAssignableFrom(type)) {
            return Collections.singletonList(new CustomApiParam(null, type.getTypeName()));
        }
        try {
            // Introspector returns the descriptors sorted by name, which is why Greeting lists
            // count before text. The class property that comes from getClass is dropped.
            return Arrays.stream(Introspector.getBeanInfo(type).getPropertyDescriptors())
                    .filter(it -> !"class".equals(it.getName())).map(it -> new CustomApiParam(it.getName(), it.getPropertyType().getTypeName()))
                    .collect(Collectors.toList());
        } catch (IntrospectionException e) {
            // The checked introspection failure is rethrown as Data_Invalid with the
            // introspector's own message.
            throw new OpenApiException(e, ApiErrorCode.Data_Invalid, e.getMessage());
        }
    }

    /**
     * The one public method of that name that the class declares.
     */
    static Method getMethod(Class<?> cls, String methodName) {
        // Matches by name only and ignores parameter types, so overloads cannot be told apart and
        // are refused below.
        List<Method> methods = publicMethods(cls).filter(it -> it.getName().equals(methodName)).collect(Collectors.toList());
        if (methods.isEmpty()) {
            // When no public declared method has the name, the result is PLUGIN_ERROR with a
            // message of the form class#method not found., which the tests match literally.
            throw new OpenApiException(ApiErrorCode.PLUGIN_ERROR, cls.getName() + "#" + methodName + " not found.");
        }
        // Two or more matches give Data_Invalid, with the class name and the method name filled
        // into the localized message.
        if (methods.size() != 1) {
            throw new OpenApiException(ApiErrorCode.Data_Invalid,
                    ResManager.loadKDString("类 %1$s 中找到多个同名方法 %2$s", "CustomApiParseUtil_16", ResSystemType.SERVICE.getType()),
                    cls.getName(), methodName);
        }
        return methods.get(0);
    }

    /**
     * getDeclaredMethods leaves out public methods inherited from superclasses and includes public
     * static ones.
     */
    private static Stream<Method> publicMethods(Class<?> cls) {
        return Arrays.stream(cls.getDeclaredMethods()).filter(it -> Modifier.isPublic(it.getModifiers()));
    }
}
