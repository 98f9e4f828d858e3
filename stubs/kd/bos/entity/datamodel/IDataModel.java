// Stand-in for the host platform: the data model of a form: the entity it edits.
package kd.bos.entity.datamodel;

import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;

public interface IDataModel {

    MainEntityType getDataEntityType();

    void beginInit();

    void endInit();

    void createNewData();

    /**
     * Edits the given entity and runs the supplier; a failed result throws KDBizException.
     */
    void createNewData(Object dataEntity, Supplier<OperationResult> initializer);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    Object getValue(String name);

    void putContextVariable(String name, Object value);

    void removeContextVariable(String name);

    Object getService(Class<?> serviceType);

    DynamicObjectCollection getEntryEntity(String entryName);

    DynamicObject getEntryRowEntity(String entryName, int row);

    void clearNoDataRow();
}
