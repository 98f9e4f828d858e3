/*
 * Exercises CustomApiServiceImpl in several areas: running a controller method with the body bound
 * to its parameters, and describing a custom API. It also covers refusing unknown or ambiguous
 * methods and malformed bodies, how ServiceApiContext nests around a call, and the building,
 * lookup and invocation of plugins. The nested Twice controller supplies an overloaded name and a
 * method that returns the context current during the call. assertRefused checks both the error
 * code and a fragment of the message.
 */
package kd.bos.openapi.service.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import host.DemoSavePlugin;
import host.GreetingController;
import kd.bos.entity.api.ApiResult;
import kd.bos.instance.Instance;
import kd.bos.openapi.api.params.ApiCustomParam;
import kd.bos.openapi.api.plugin.ApiDeserializerPlugin;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.api.plugin.ApiSerializerPlugin;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.custom.info.CustomApiInfo;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.service.context.ServiceApiContext;

public class CustomApiServiceImplTest {

    /**
     * The tests expect this class to lack ApiController, to implement none of the checked plugin
     * interfaces, and to have a doCustomService method that returns an ApiResult.
     */
    private static final String DEMO = "kd.bos.openapi.service.custom.demo.CustomVersionOneWebApi";

    private static final String TWICE = Twice.class.getName();

    private final CustomApiServiceImpl service = new CustomApiServiceImpl();

    /**
     * The two public echo overloads make the name ambiguous to the name-only method lookup.
     * context returns whatever context is current while the method runs.
     */
    @ApiController
    public static class Twice {

        public String echo(String text) {
            return text;
        }

        public Integer echo(Integer number) {
            return number;
        }

        public Object context() {
            return ServiceApiContext.getContext();
        }
    }

    private static ApiCustomParam param(String className, String methodName, String body) {
        ApiCustomParam param = new ApiCustomParam();
        param.setClassName(className);
        param.setMethodName(methodName);
        param.setBody(body);
        return param;
    }

    /**
     * An empty fragment is contained in every message, so passing "" checks only the error code.
     */
    private static void assertRefused(ApiErrorCode code, String message, Runnable call) {
        try {
            call.run();
            fail("expected " + code);
        } catch (OpenApiException e) {
            assertEquals(code, e.getErrorCode());
            // The actual message is passed as the assertion text, so a failure shows what was
            // thrown.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void runsAControllerMethodWithTheBodysValues() {
        // Single-quoted JSON is accepted, and name and count are bound by parameter name, not by
        // position.
        ApiServiceData<Object> result = service.execute(param(GreetingController.class.getName(), "greet", "{'name':'Ann','count':2}"));
        GreetingController.Greeting greeting = (GreetingController.Greeting) result.getData();
        assertEquals("Hello, Ann!", greeting.getText());
        assertEquals(2, greeting.getCount());
        assertEquals(Instance.getInstanceId(), result.getPluginInstanceId());
    }

    @Test
    public void describesACustomApi() {
        String className = GreetingController.class.getName();
        assertTrue(CustomApiServiceImpl.isHasApiControllerAnnotation(className));
        assertFalse(CustomApiServiceImpl.isHasApiControllerAnnotation(DEMO));
        // greet is the only public method GreetingController declares, so the set has one element.
        assertEquals(Collections.singleton("greet"), CustomApiServiceImpl.getMethodNames(className));
        CustomApiInfo info = CustomApiServiceImpl.getCustomApiInfo(className, "greet");
        // Request entries follow parameter order (name, then count), while response entries follow
        // the alphabetical property order (count, then text).
        assertEquals("[{\"name\":\"name\",\"type\":\"java.lang.String\"},{\"name\":\"count\",\"type\":\"int\"}]", JSON.toJSONString(info.getRequest()));
        assertEquals("[{\"name\":\"count\",\"type\":\"int\"},{\"name\":\"text\",\"type\":\"java.lang.String\"}]", JSON.toJSONString(info.getResponse()));
        // A String return is a plain value, so its single entry has a null name, which fastjson
        // leaves out of the JSON.
        assertEquals("[{\"type\":\"java.lang.String\"}]", JSON.toJSONString(CustomApiServiceImpl.getResponse(GreetingController.Greeting.class.getName(), "getText")));
    }

    @Test
    public void aMalformedBodyIsABadRequestAndLeavesNoContext() {
        // The body is cut off after 'name':, so parsing fails. The next line requires that no
        // context remains set afterwards.
        assertRefused(ApiErrorCode.HTTP_BAD_REQUEST, "", () -> service.execute(param(TWICE, "context", "{'name':")));
        assertNull(ServiceApiContext.getContext());
    }

    @Test
    public void aNestedCallGetsItsOwnContextAndTheCallersIsBackAfterIt() {
        // The inner call must see a context other than the caller's. After the call returns, the
        // caller's context must be current again, so the service has to put it back rather than
        // just clear it.
        ServiceApiContext<?, ?> caller = new ServiceApiContext<>(null, null);
        ServiceApiContext.set(caller);
        try {
            Object inner = service.execute(param(TWICE, "context", "{}")).getData();
            assertNotNull(inner);
            assertNotSame(caller, inner);
            assertSame(caller, ServiceApiContext.getContext());
        } finally {
            // Closing in finally keeps this context from leaking into later tests that run on the
            // same thread.
            ServiceApiContext.close();
        }
    }

    @Test
    public void unknownAndAmbiguousMethodsAreRefused() {
        assertRefused(ApiErrorCode.PLUGIN_ERROR, TWICE + "#missing not found.", () -> service.execute(param(TWICE, "missing", "{}")));
        assertRefused(ApiErrorCode.Data_Invalid, "找到多个同名方法 echo", () -> service.execute(param(TWICE, "echo", "{}")));
        // A class name that cannot be loaded is reported as PLUGIN_ERROR with the form name not
        // found.
        assertRefused(ApiErrorCode.PLUGIN_ERROR, "no.SuchClass not found.", () -> service.getClass("no.SuchClass"));
    }

    @Test
    public void buildsOnePluginPerNameInOrderScriptsThroughTheScriptStandIn() {
        ApiCustomParam param = param(null, null, null);
        // Repeating DemoSavePlugin checks that entries of the same name share one instance, and
        // the next line's repeat call checks that the instance survives across calls.
        param.setPlugins(Arrays.asList(DemoSavePlugin.class.getName(), DEMO, DemoSavePlugin.class.getName()));
        List<Object> shared = service.getPlugin(param);
        assertEquals(DEMO, shared.get(1).getClass().getName());
        assertSame(shared.get(0), shared.get(2));
        assertSame(shared.get(0), service.getPlugin(param).get(0));
        // Once the origin type map gives DemoSavePlugin the value 4, each entry of that name gets
        // its own new instance. Indexes 0 and 2 then differ from each other and from the shared
        // instance.
        param.setPluginOriginTypeMap(Collections.singletonMap(DemoSavePlugin.class.getName(), 4));
        List<Object> scripts = service.getPlugin(param);
        assertTrue(scripts.get(0) instanceof DemoSavePlugin);
        assertNotSame(shared.get(0), scripts.get(0));
        assertNotSame(scripts.get(0), scripts.get(2));
    }

    @Test
    public void looksUpAPluginClassAndRefusesOneWithNoPluginInterface() {
        String className = DemoSavePlugin.class.getName();
        assertSame(DemoSavePlugin.class, service.getClass(className));
        // getPluginInstance returns the same object as getInstance for a plugin class. An empty
        // name gives null instead of an error.
        assertSame(service.getInstance(className), service.getPluginInstance(className));
        assertNull(service.getPluginInstance(""));
        assertRefused(ApiErrorCode.Data_Invalid, DEMO + "插件必须实现", () -> service.getPluginInstance(DEMO));
    }

    @Test
    public void invokesAPluginMethod() {
        Map<String, Object> params = JSON.parseObject("{'a':1,'b':'x'}");
        // The message echoes the map's toString. With origin type 4 and an empty map, the message
        // is params is null!.
        assertEquals(params.toString(), ((ApiResult) service.invokePlugin(DEMO, "doCustomService", params)).getMessage());
        assertEquals("params is null!", ((ApiResult) service.invokePlugin(DEMO, "doCustomService", 4, Collections.emptyMap())).getMessage());
        assertRefused(ApiErrorCode.PLUGIN_ERROR, DEMO + "#doService not found.", () -> service.invokePlugin(DEMO, "doService", params));
        // invokePlugin goes through the same name-only lookup, so the echo overloads are refused
        // the same way as in execute.
        assertRefused(ApiErrorCode.Data_Invalid, "找到多个同名方法 echo", () -> service.invokePlugin(TWICE, "echo", "x"));
    }

    @Test
    public void checksWhichPluginInterfacesAClassImplements() {
        Map<Class<?>, Boolean> result = service.getApiPluginResult("save", DemoSavePlugin.class.getName());
        assertEquals(Boolean.TRUE, result.get(ApiSavePlugin.class));
        assertEquals(Boolean.FALSE, result.get(ApiSerializerPlugin.class));
        assertEquals(Boolean.FALSE, result.get(ApiDeserializerPlugin.class));
        // With origin type 4, only two interfaces are checked for DEMO, and it implements neither
        // of them.
        Map<Class<?>, Boolean> demo = service.getApiPluginResult(null, DEMO, 4);
        assertEquals(2, demo.size());
        assertFalse(demo.containsValue(true));
    }
}
