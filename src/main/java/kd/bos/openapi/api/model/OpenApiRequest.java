package kd.bos.openapi.api.model;

/**
 * The request of an API call and the API it calls.
 */
public class OpenApiRequest {

    /**
     * Null until set, so callers must allow for a request without an API.
     */
    private ServiceApiData serviceApiData;

    public ServiceApiData getServiceApiData() {
        return serviceApiData;
    }

    public void setServiceApiData(ServiceApiData serviceApiData) {
        this.serviceApiData = serviceApiData;
    }

    /**
     * The API that is called: its url, its app and its operation, such as save.
     */
    public static class ServiceApiData {

        private String url;

        private String appId;

        /**
         * Matched exactly against ApiOperationType's op text, such as save. Other text makes
         * getTypeByOp fail with HTTP_BAD_REQUEST.
         */
        private String apiOperationType;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getApiOperationType() {
            return apiOperationType;
        }

        public void setApiOperationType(String apiOperationType) {
            this.apiOperationType = apiOperationType;
        }
    }
}
