// Stand-in for the host platform: a bill form's data model over the in-memory store; no form plugins or events run here.
package kd.bos.entity.datamodel;

import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillModel implements IBillModel {

    private final MainEntityType type;

    private DynamicObject dataEntity;

    public BillModel(MainEntityType type) {
        this.type = type;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /**
     * beginInit and endInit do nothing in this stub, whereas the platform's model uses the pair to
     * hold back its change events while values are being set.
     */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    /**
     * A new bill with each field's default value.
     */
    @Override
    public void createNewData() {
        dataEntity = (DynamicObject) type.createInstance();
        for (DynamicProperty property : type.getProperties()) {
            if (property instanceof FieldProp) {
                dataEntity.set(property, ((FieldProp) property).getDefValue());
            }
        }
    }

    @Override
    public void createNewData(Object dataEntity, Supplier<OperationResult> initializer) {
        this.dataEntity = (DynamicObject) dataEntity;
        check(initializer.get());
    }

    @Override
    public void load(Object pkId, Supplier<OperationResult> initializer) {
        dataEntity = OrmUtils.clone(BusinessDataServiceHelper.store(type.getName()).get(pkId), false, false);
        check(initializer.get());
    }

    private static void check(OperationResult result) {
        if (!result.isSuccess()) {
            throw new KDBizException(result.getMessage());
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public void putContextVariable(String name, Object value) {
    }

    @Override
    public void removeContextVariable(String name) {
    }

    /**
     * Every service type gives null in this stub, whereas the platform's model returns the service
     * it holds for that type.
     */
    @Override
    public Object getService(Class<?> serviceType) {
        return null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryName, int row) {
        return getEntryEntity(entryName).get(row);
    }

    /**
     * Removes the entry rows that hold no value.
     */
    @Override
    public void clearNoDataRow() {
        for (String entryName : type.getAllEntities().keySet()) {
            getEntryEntity(entryName).removeIf(row -> row.getDataEntityType().getProperties().stream()
                    .allMatch(it -> row.get(it) == null));
        }
    }
}
