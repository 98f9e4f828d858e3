package kd.bos.openapi.service.save.service.upper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.openapi.api.result.ApiSaveRowErrorData;

/**
 * How the conversion of a save call's bills went: whether the current bill converted, and the
 * errors of the bills that did not, by bill index.
 */
public class SaveDataConvertResult {

    /**
     * Fixed at creation. endTime stays 0 until setEndTime is called.
     */
    private final long startTime;

    private long endTime;

    /**
     * Starts true. The caller sets it false when the current bill fails, and back to true for the
     * next bill.
     */
    private boolean success = true;

    /**
     * A plain HashMap, so it is not meant for concurrent writers. Its keys are bill indexes.
     */
    private final Map<Integer, ApiSaveRowErrorData> errorInfos = new HashMap<>();

    private SaveDataConvertResult(long startTime) {
        this.startTime = startTime;
    }

    public static SaveDataConvertResult of(long startTime) {
        return new SaveDataConvertResult(startTime);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Map<Integer, ApiSaveRowErrorData> getErrorInfos() {
        return errorInfos;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
