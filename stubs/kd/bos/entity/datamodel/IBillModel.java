// Stand-in for the host platform: the data model of a bill form.
package kd.bos.entity.datamodel;

import java.util.function.Supplier;

import kd.bos.entity.operate.result.OperationResult;

public interface IBillModel extends IDataModel {

    /**
     * Edits the stored bill of that id and runs the supplier; a failed result throws KDBizException.
     */
    void load(Object pkId, Supplier<OperationResult> initializer);
}
