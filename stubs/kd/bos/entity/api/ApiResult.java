// Stand-in for the host platform: what a legacy web API plugin answers.
package kd.bos.entity.api;

public class ApiResult {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
