/*
 * Walks a request's field map against the entity's metadata, recursing into entry rows, and
 * replaces each non-null value in place with the form its property type needs. A value that fails
 * to convert keeps its original value, and a message is added to errorInfos. A caller therefore
 * calls replaceParamData first and then reads geterrorInfos to learn which fields were rejected.
 * Messages accumulate across calls on the same instance.
 */
package kd.bos.openapi.service.save.service.convert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.openapi.common.util.DataUtil;

/**
 * Rewrites a bill's request values, its entry rows' included, into the format of their fields:
 * dates from text, decimals at the field's scale and ids as numbers.
 */
public class FormatConverter {

    /**
     * Nothing in the class clears this list, so reusing one converter keeps the messages from
     * earlier calls.
     */
    private final List<String> errorInfos = new ArrayList<>();

    public void replaceParamData(Map<String, Object> sourceData, String entityNumber) {
        replace(sourceData, EntityMetadataCache.getDataEntityType(entityNumber));
    }

    /**
     * One message per value that could not be rewritten.
     */
    public List<String> geterrorInfos() {
        return errorInfos;
    }

    @SuppressWarnings("unchecked")
    private void replace(Map<String, Object> data, DynamicObjectType type) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            DynamicProperty property = type.getProperty(entry.getKey());
            Object value = entry.getValue();
            // Entry rows are recursed into with the entry's item type. Each row is cast to a Map,
            // and a row of another type throws ClassCastException, which the catch below does not
            // cover.
            if (property instanceof EntryProp && value instanceof List) {
                for (Object row : (List<Object>) value) {
                    replace((Map<String, Object>) row, ((EntryProp) property).getItemType());
                }
            } else if (value != null) {
                try {
                    // setValue writes through to the caller's map, so the request is rewritten in
                    // place. No key is added or removed, which keeps the iteration valid.
                    entry.setValue(format(property, value));
                } catch (RuntimeException e) {
                    errorInfos.add(String.format(ResManager.loadKDString("字段%1$s的值%2$s格式不正确", "FormatConverter_0",
                            "bos-open-service"), entry.getKey(), value));
                }
            }
        }
    }

    private static Object format(DynamicProperty property, Object value) {
        if (property instanceof DateTimeProp) {
            return DataUtil.t(value);
        }
        if (property instanceof DecimalProp) {
            // Going through toString lets both numbers and text convert. At scale 2, 12.345 or "
            // 12.345 " becomes 12.35 by HALF_UP, and 100 becomes 100.00.
            return new BigDecimal(value.toString().trim()).setScale(((DecimalProp) property).getScale(), RoundingMode.HALF_UP);
        }
        // A property of any other type keeps its value unchanged.
        return property instanceof LongProp ? DataUtil.l(value) : value;
    }
}
