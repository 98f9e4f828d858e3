/*
 * Drives the open API code from a JSON script. main registers the demo metadata, then hands each
 * request object to run, which picks a service by the request's kind; main prints the returned
 * value as JSON after the kind. A failing request prints its error on its own line and the rest
 * still run. values turns loaded DynamicObjects into nested maps, so the printed JSON shows
 * property names.
 */
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.openapi.api.params.ApiCustomParam;
import kd.bos.openapi.api.params.ApiQueyParam;
import kd.bos.openapi.api.params.ApiSaveParam;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.service.custom.CustomApiServiceImpl;
import kd.bos.openapi.service.query.QueryApiUtil;
import kd.bos.openapi.service.save.service.SaveService;

/**
 * The host's part: registers the bill entity demo_bill, sets the request user, then runs each
 * request of the JSON file named by the argument and prints one line per request.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        // Runs before the requests so that demo_bill's metadata and the request user are in place
        // for every request.
        register();
        // args[0] must name a UTF-8 file holding a JSON array of request objects; without the
        // argument main throws before any request runs.
        JSONArray requests = JSON.parseArray(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        for (int i = 0; i < requests.size(); i++) {
            JSONObject request = requests.getJSONObject(i);
            String kind = request.getString("kind");
            try {
                // Dates in the result print as formatted text rather than as millisecond numbers.
                System.out.println(kind + " " + JSON.toJSONString(run(kind, request), SerializerFeature.WriteDateUseDateFormat));
            } catch (OpenApiException e) {
                // This catch must come before the RuntimeException one, since OpenApiException
                // extends it; only here is the error code printed.
                System.out.println(kind + " " + e.getErrorCode() + " " + e.getMessage());
            } catch (RuntimeException e) {
                // Any other unchecked failure prints its simple class name, so an unknown kind
                // gives an IllegalArgumentException line and the loop goes on.
                System.out.println(kind + " " + e.getClass().getSimpleName() + " " + e.getMessage());
            }
        }
    }

    /**
     * The bill entity demo_bill with its entry entryentity, and the request user.
     */
    public static void register() {
        // billno is stored under the alias fbillno.
        TextProp billNo = new TextProp("billno");
        billNo.setAlias("fbillno");
        // The status takes the values A, B and C, and A is the default.
        BillStatusProp billStatus = new BillStatusProp("billstatus", Arrays.asList(new ValueMapItem("A", "暂存"),
                new ValueMapItem("B", "已提交"), new ValueMapItem("C", "已审核")));
        billStatus.setDefValue("A");
        DynamicObjectType entryType = new DynamicObjectType("entryentity",
                Arrays.asList(new LongProp("id"), new TextProp("material"), new QtyProp("qty", 2)));
        EntityMetadataCache.register(new BillEntityType("demo_bill", Arrays.asList(new LongProp("id"), billNo, billStatus,
                new AmountProp("amount", 2), new DateTimeProp("bizdate"), new EntryProp("entryentity", entryType)),
                "billno", "billstatus"));
        // Request user 1 holds for every later request of this run.
        RequestContext.get().setUserId("1");
    }

    /**
     * className and methodName are read for every kind and stay null when a request does not send
     * them.
     */
    private static Object run(String kind, JSONObject request) {
        CustomApiServiceImpl service = new CustomApiServiceImpl();
        String className = request.getString("className");
        String methodName = request.getString("methodName");
        Map<String, Object> result = new LinkedHashMap<>();
        switch (kind) {
            case "save":
                SaveService saveService = new SaveService();
                // The save steps run in this order on one SaveService: initialize with the parsed
                // param, preExecute, then execute, whose return value is printed.
                saveService.initialize(request.getObject("param", ApiSaveParam.class));
                saveService.preExecute();
                return saveService.execute();
            case "query":
                JSONArray filter = request.getJSONArray("filter");
                // A filter such as ["billstatus", "=", "A"] gives field, operator and value;
                // without one, null is passed, and values converts each returned item.
                return QueryApiUtil.query(request.getObject("param", ApiQueyParam.class),
                        filter == null ? null : new QFilter(filter.getString(0), filter.getString(1), filter.get(2)))
                        .stream().map(Main::values).collect(Collectors.toList());
            case "custom":
                return service.execute(request.getObject("param", ApiCustomParam.class));
            case "describe":
                // The three lookups go under fixed keys, printed in insertion order because of the
                // LinkedHashMap.
                result.put("apiController", CustomApiServiceImpl.isHasApiControllerAnnotation(className));
                result.put("methodNames", CustomApiServiceImpl.getMethodNames(className));
                result.put("info", CustomApiServiceImpl.getCustomApiInfo(className, methodName));
                return result;
            case "plugins":
                return service.getPlugin(request.getObject("param", ApiCustomParam.class)).stream()
                        .map(it -> it.getClass().getName()).collect(Collectors.toList());
            case "instance":
                result.put("class", service.getClass(className).getName());
                result.put("instance", service.getInstance(className).getClass().getName());
                result.put("pluginInstance", service.getPluginInstance(className).getClass().getName());
                return result;
            case "invoke":
                // The args JSON array becomes the Object[] varargs; a missing pluginOriginType
                // stays null.
                return service.invokePlugin(className, methodName, request.getInteger("pluginOriginType"),
                        request.getJSONArray("args").toArray());
            case "check":
                // Each plugin interface is keyed by its simple name, such as ApiSavePlugin, with
                // the Boolean the service gives it.
                service.getApiPluginResult(request.getString("operation"), className, request.getInteger("pluginType"))
                        .forEach((type, implemented) -> result.put(type.getSimpleName(), implemented));
                return result;
            default:
                throw new IllegalArgumentException("unknown request kind " + kind);
        }
    }

    /**
     * A bill's values by property name, entry rows included.
     */
    private static Object values(Object value) {
        // A list is mapped element by element, so a query result becomes a list of converted
        // items.
        if (value instanceof List) {
            return ((List<?>) value).stream().map(Main::values).collect(Collectors.toList());
        }
        // Plain values such as text, numbers and dates are returned unchanged.
        if (!(value instanceof DynamicObject)) {
            return value;
        }
        DynamicObject bill = (DynamicObject) value;
        Map<String, Object> values = new LinkedHashMap<>();
        // Properties follow the entity type's order, and each value is converted recursively.
        for (DynamicProperty property : bill.getDataEntityType().getProperties()) {
            values.put(property.getName(), values(bill.get(property)));
        }
        return values;
    }
}
