// Stand-in for the host platform: runs a bill operation on the in-memory store: save keeps the bills, submit also sets status B, audit C.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.BillStatus;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;

public class OperationServiceHelper {

    /**
     * Keeps a copy of each bill, its new entry rows given ids; the result lists the bills' ids.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        OperationResult result = new OperationResult();
        // Only save, submit and audit exist here, with no validation or plugins; the platform runs
        // any operation its metadata defines.
        BillStatus status = "submit".equals(operationKey) ? BillStatus.B : "audit".equals(operationKey) ? BillStatus.C : null;
        if (status == null && !"save".equals(operationKey)) {
            result.setSuccess(false);
            result.setMessage("operation " + operationKey + " not found");
            return result;
        }
        BillEntityType type = (BillEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
        for (DynamicObject bill : dataEntities) {
            if (status != null) {
                bill.set(type.getBillStatus(), status.name());
            }
            for (String entryName : type.getAllEntities().keySet()) {
                for (DynamicObject row : bill.getDynamicObjectCollection(entryName)) {
                    if (row.getPkValue() == null) {
                        row.set(row.getDataEntityType().getPrimaryKey(), DBServiceHelper.genGlobalLongId());
                    }
                }
            }
            BusinessDataServiceHelper.store(entityNumber).put(bill.getPkValue(), OrmUtils.clone(bill, false, false));
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        return result;
    }

    /**
     * Runs the operation on the stored bills of those ids.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds,
            OperateOption option) {
        Map<Object, DynamicObject> bills = BusinessDataServiceHelper.store(entityNumber);
        return executeOperate(operationKey, entityNumber,
                Arrays.stream(pkIds).map(id -> OrmUtils.clone(bills.get(id), false, false)).toArray(DynamicObject[]::new), option);
    }
}
