package kd.bos.openapi.common.constant;

/**
 * Resource projects that messages are loaded from.
 */
public enum ResSystemType {
    SERVICE("bos-open-service");

    private final String type;

    ResSystemType(String type) {
        this.type = type;
    }

    /**
     * Returns the project name, not the constant's name.
     */
    public String getType() {
        return type;
    }
}
