/*
 * Provides test helpers around the demo_bill entity. They clear its store, save JSON through
 * SaveService in the order initialize, preExecute, execute, pick the single item of a result and
 * find a stored bill by its number. The static block registers the host setup before any helper
 * runs.
 */
package kd.bos.openapi.service;

import java.util.List;

import com.alibaba.fastjson.JSON;

import host.Main;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.api.params.ApiSaveParam;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.service.save.service.SaveService;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The example's bill entity demo_bill, saved through SaveService as the example does.
 */
public class DemoBills {

    static {
        // Runs once, when the class loads, before any helper touches the store.
        Main.register();
    }

    public static void clear() {
        BusinessDataServiceHelper.store("demo_bill").clear();
    }

    /**
     * Saves with the given param fields (single quotes allowed), formId demo_bill and keyMap
     * {"$":["billno"]} unless given.
     */
    public static ApiSaveResult save(String fields) {
        // The check looks for the single-quoted key, so a caller overriding formId or keyMap must
        // write it the same way, for example 'formId':'demo_order'.
        String formId = fields.contains("'formId'") ? "" : "'formId':'demo_bill',";
        String keyMap = fields.contains("'keyMap'") ? "" : "'keyMap':{'$':['billno']},";
        // The caller's fields are appended after the fixed request block, which marks the
        // operation as a save.
        ApiSaveParam<?> param = JSON.parseObject("{" + formId + keyMap
                + "'request':{'serviceApiData':{'apiOperationType':'save'}}," + fields + "}", ApiSaveParam.class);
        SaveService service = new SaveService();
        service.initialize(param);
        service.preExecute();
        return service.execute();
    }

    /**
     * The only item of a save's inserts and updates.
     */
    public static ApiSaveItemData only(ApiSaveResult result) {
        List<ApiSaveItemData> items = result.getInsertItems().isEmpty() ? result.getUpdateItems() : result.getInsertItems();
        // The sum is 2 only when one list holds exactly one item and the other list is empty. One
        // insert gives 1+1+0, while one insert plus one update gives 1+1+1 = 3, and two updates
        // give 2+0+2 = 4.
        if (items.size() + result.getInsertItems().size() + result.getUpdateItems().size() != 2) {
            throw new AssertionError("not one item: " + JSON.toJSONString(result));
        }
        return items.get(0);
    }

    public static DynamicObject stored(String billNo) {
        // Scans the store's values one by one and returns null when no stored bill has that
        // number.
        return BusinessDataServiceHelper.store("demo_bill").values().stream()
                .filter(it -> billNo.equals(it.get("billno"))).findFirst().orElse(null);
    }
}
