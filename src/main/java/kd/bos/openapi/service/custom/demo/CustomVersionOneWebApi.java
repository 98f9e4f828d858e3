/*
 * Sample web API plugin that echoes its input: a non-empty parameter map becomes the result
 * message as its toString text, while a null or empty map yields a fixed notice.
 */
package kd.bos.openapi.service.custom.demo;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;

public class CustomVersionOneWebApi implements IBillWebApiPlugin {
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult apiResult = new ApiResult();
        if(params != null && params.size() > 0) {
            apiResult.setMessage(params.toString());
            return apiResult;
        }
        apiResult.setMessage("params is null!");
        return apiResult;
    }
}
