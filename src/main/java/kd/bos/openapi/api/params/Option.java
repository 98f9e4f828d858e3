package kd.bos.openapi.api.params;

/**
 * One option of a save call, such as importType new.
 */
public class Option {

    private String key;

    /**
     * A single text value despite the plural name, for example importType with values new.
     */
    private String values;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
