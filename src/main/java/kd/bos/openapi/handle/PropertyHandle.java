package kd.bos.openapi.handle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Copies one property from a bill's flat query rows to the loaded bill.
 */
public interface PropertyHandle {

    /**
     * The rows all belong to one bill or one entry row, and target is filled in place.
     */
    void copyValue(List<DynamicObject> rows, DynamicObject target);
}
