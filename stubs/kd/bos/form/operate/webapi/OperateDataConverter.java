// Stand-in for the host platform: sets a request's values on a bill; no base data or plugins here.
package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.permission.api.HasPermDimObjResult;

public class OperateDataConverter {

    private final Map<BasedataItem, Object> basePKs;

    private Map<Integer, List<String>> contextErrorInfo = new HashMap<>();

    private boolean modify;

    private EntyRowMatchStyle entyRowMatchStyle = EntyRowMatchStyle.PrimaryKey;

    public OperateDataConverter(IDataModel model, Map<BasedataItem, Object> basePKs,
            Map<String, Map<Object, DynamicObject>> baseObjs) {
        this.basePKs = basePKs;
    }

    public void setHasPermResult(HasPermDimObjResult hasPermResult) {
    }

    public void beginNewBill(int mode) {
        contextErrorInfo = new HashMap<>();
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public void setDataConvertOrder(List<String> dataConvertOrder) {
    }

    /**
     * The current bill's messages about values that could not be set, by row.
     */
    public Map<Integer, List<String>> getContextErrorInfo() {
        return contextErrorInfo;
    }

    public ModelEventProxy getModelEventProxy() {
        return null;
    }

    public Map<BasedataItem, Object> getBasePKs() {
        return basePKs;
    }

    public void setCheckImportable(boolean checkImportable) {
    }

    public void setEntyRowMatchStyle(EntyRowMatchStyle entyRowMatchStyle) {
        this.entyRowMatchStyle = entyRowMatchStyle;
    }

    public void filterBasedatas(Map<String, Object> sourceData, DynamicObject dataEntity, int row) {
    }

    public void cacheBasedataPKIds() {
    }

    /**
     * Sets the source's values on the entity, entry rows included; a value of another type than
     * its field's is reported and marks the source with _ERROR_DATA_.
     */
    public void convertComplexProperty(Map<String, Object> sourceData, DynamicObject dataEntity, int row) {
        if (!convert(sourceData, dataEntity, row)) {
            sourceData.put("_ERROR_DATA_", Boolean.TRUE);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean convert(Map<String, Object> sourceData, DynamicObject dataEntity, int row) {
        boolean converted = true;
        PKFieldProp primaryKey = (PKFieldProp) dataEntity.getDataEntityType().getPrimaryKey();
        for (Map.Entry<String, Object> entry : sourceData.entrySet()) {
            DynamicProperty property = dataEntity.getDataEntityType().getProperty(entry.getKey());
            Object value = entry.getValue();
            if (property == null || property == primaryKey && !primaryKey.getValueComparator().compareValue(dataEntity.getPkValue())) {
                continue;
            }
            if (property instanceof EntryProp && value instanceof List) {
                DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(property.getName());
                List<Map<String, Object>> sourceRows = (List<Map<String, Object>>) value;
                for (int i = 0; i < sourceRows.size(); i++) {
                    converted &= convert(sourceRows.get(i), matchRow(rows, sourceRows.get(i), i), row);
                }
            } else if (value == null || property.getPropertyType().isInstance(value)) {
                dataEntity.set(property, value);
            } else {
                contextErrorInfo.computeIfAbsent(row, key -> new ArrayList<>())
                        .add(String.format("%s: cannot set %s", property.getName(), value));
                converted = false;
            }
        }
        return converted;
    }

    /**
     * The row that a source row changes: by id in PrimaryKey style, by position in Postion style,
     * else a new row.
     */
    private DynamicObject matchRow(DynamicObjectCollection rows, Map<String, Object> sourceRow, int index) {
        Object id = sourceRow.get("id");
        if (entyRowMatchStyle == EntyRowMatchStyle.PrimaryKey && id != null) {
            return rows.stream().filter(it -> id.toString().equals(String.valueOf(it.getPkValue()))).findFirst()
                    .orElseGet(rows::addNew);
        }
        return entyRowMatchStyle == EntyRowMatchStyle.Postion && index < rows.size() ? rows.get(index) : rows.addNew();
    }
}
