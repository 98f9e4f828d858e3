package kd.bos.openapi.api.params;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.plugin.upper.ApiPlugin;
import kd.bos.openapi.api.result.ApiSaveResult;

/**
 * A save API call: the entity, its bills, the candidate keys ("$" for the bill, an entry's name
 * for its rows) and the options.
 */
public class ApiSaveParam<P extends ApiPlugin> extends ApiParam<ApiSaveResult, P> {

    private String formId;

    /**
     * One map per bill. A bill's position in this list is the billIndex reported back for it.
     */
    private List<Map<String, Object>> dataList;

    /**
     * "$" lists the bill's key fields and an entry's name lists its rows' key fields, for example
     * {"$": ["billno"], "entryentity": ["material"]}.
     */
    private Map<String, List<String>> keyMap;

    private SaveParam saveParam;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }

    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    public Map<String, List<String>> getKeyMap() {
        return keyMap;
    }

    public void setKeyMap(Map<String, List<String>> keyMap) {
        this.keyMap = keyMap;
    }

    public SaveParam getSaveParam() {
        return saveParam;
    }

    public void setSaveParam(SaveParam saveParam) {
        this.saveParam = saveParam;
    }

    /**
     * The options of the save and the options handed on to the operation.
     */
    public static class SaveParam {

        /**
         * Options of the save itself. userOptions are handed on to the operation instead.
         */
        private List<Option> option;

        private List<Option> userOptions;

        public List<Option> getOption() {
            return option;
        }

        public void setOption(List<Option> option) {
            this.option = option;
        }

        public List<Option> getUserOptions() {
            return userOptions;
        }

        public void setUserOptions(List<Option> userOptions) {
            this.userOptions = userOptions;
        }
    }
}
