package kd.bos.openapi.api.result;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Why a bill or one of its rows was not saved: the entity, the candidate key values and the
 * messages.
 */
public class ApiSaveRowErrorData {

    private String entityKey;

    /**
     * The candidate key values that identify the failed bill or row.
     */
    private Map<String, String> keys = new HashMap<>();

    /**
     * A LinkedHashSet keeps each message once, in the order first added.
     */
    private Set<String> rowMsg = new LinkedHashSet<>();

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public Map<String, String> getKeys() {
        return keys;
    }

    public void setKeys(Map<String, String> keys) {
        this.keys = keys;
    }

    public Set<String> getRowMsg() {
        return rowMsg;
    }

    public void setRowMsg(Set<String> rowMsg) {
        this.rowMsg = rowMsg;
    }
}
