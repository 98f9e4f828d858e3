/*
 * Collects one bill's outcome of a save. Most values are set through setters, but keys is fixed
 * when the object is created and is filled through getKeys. errors starts as an empty list that
 * setErrors may replace, and billStatus starts false.
 */
package kd.bos.openapi.api.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One bill of a save call: its index in the request, id, candidate key values, number, whether
 * it was saved and why not.
 */
public class ApiSaveItemData {

    private int billIndex;

    private String id;

    /**
     * Final and without a setter, so callers put the candidate key values into the returned map
     * itself.
     */
    private final Map<String, String> keys = new HashMap<>();

    /**
     * Starts empty, so a bill without problems reports an empty list rather than null.
     */
    private List<ApiSaveRowErrorData> errors = new ArrayList<>();

    private boolean billStatus;

    private String number;

    public int getBillIndex() {
        return billIndex;
    }

    public void setBillIndex(int billIndex) {
        this.billIndex = billIndex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, String> getKeys() {
        return keys;
    }

    public List<ApiSaveRowErrorData> getErrors() {
        return errors;
    }

    public void setErrors(List<ApiSaveRowErrorData> errors) {
        this.errors = errors;
    }

    public boolean isBillStatus() {
        return billStatus;
    }

    public void setBillStatus(boolean billStatus) {
        this.billStatus = billStatus;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
