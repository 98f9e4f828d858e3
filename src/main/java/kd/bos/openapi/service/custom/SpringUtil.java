package kd.bos.openapi.service.custom;

import java.lang.reflect.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.api.params.ApiCustomParam;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.custom.cache.CustomApiCacheUtil;
import kd.bos.orm.util.ReflectionUtils;

/**
 * Runs a custom API: the controller's method of the given name, each parameter bound to the
 * request body's value of the same name.
 */
public class SpringUtil {

    /**
     * A body that is not JSON throws fastjson's JSONException.
     */
    public static ApiServiceData<Object> invoke(ApiCustomParam param) {
        // One shared controller instance per class name, so every call of its methods runs on that
        // same object.
        Object controller = CustomApiCacheUtil.getOrRegisterSingletonInstance(param.getClassName());
        Method method = CustomApiParseUtil.getMethod(controller.getClass(), param.getMethodName());
        // A null or empty body parses to null. The loop below then binds nothing, and every
        // argument stays null.
        JSONObject body = JSON.parseObject(param.getBody());
        String[] names = CustomApiParseUtil.PARAMETER_NAMES.getParameterNames(method);
        Object[] args = new Object[names.length];
        for (int i = 0; body != null && i < names.length; i++) {
            // A name missing from the body gives null. A present value is converted to the
            // parameter's generic type, such as List<String>.
            args[i] = body.getObject(names[i], method.getGenericParameterTypes()[i]);
        }
        return ApiServiceData.of(ReflectionUtils.invokeMethod(method, controller, args));
    }
}
