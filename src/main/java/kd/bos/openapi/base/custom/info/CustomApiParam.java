package kd.bos.openapi.base.custom.info;

/**
 * One value of a custom API's request or response: its name and type.
 */
public class CustomApiParam {

    private final String name;

    /**
     * The type is held as text; this class fixes no format for it.
     */
    private final String type;

    public CustomApiParam(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
