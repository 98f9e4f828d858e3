/*
 * Saves Web API records by splitting the incoming parameter into rows to create and rows to
 * update, then sending each group through the inherited executeSave and combining the two result
 * lists. prepareDataEntity and getOperateOption override hooks of AbstractSaveService. New rows
 * get a blank data entity. Existing rows are loaded by their "id" and checked against the bill
 * status before the update is allowed. The options add user-supplied variables plus flags that
 * suppress warnings and interaction.
 */
package kd.bos.openapi.service.save.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.service.save.service.upper.AbstractSaveService;
import kd.bos.orm.util.CollectionUtils;

/**
 * <pre>
 * Web API保存逻辑
 * 1. Web API数据保存处理逻辑类
 * </pre>
 */
public class SaveService extends AbstractSaveService<ApiSavePlugin> {
    private static final Log log = LogFactory.getLog(SaveService.class);

    @Override
    public ApiSaveResult execute() {
        List<Map<String, Object>> insertList = new ArrayList<>();
        List<Map<String, Object>> updateList = new ArrayList<>();
        // classifyByKey fills both lists from param; inserts are saved before updates, and the
        // result keeps the insert and update item lists apart.
        classifyByKey(param, insertList, updateList);
        List<ApiSaveItemData> insertIds = batchInsert(insertList);
        List<ApiSaveItemData> updateIds = batchUpdate(updateList);
        return ApiSaveResult.of(insertIds, updateIds);
    }

    private List<ApiSaveItemData> batchInsert(List<Map<String, Object>> insertList) {
        // An empty group skips executeSave entirely and yields an empty list, so a request with
        // only updates (or only inserts) still returns both lists.
        if (CollectionUtils.isEmpty(insertList)) {
            return Collections.emptyList();
        } else {
            // The boolean tells executeSave whether the rows are new (true) or existing (false).
            return executeSave(insertList, true);
        }
    }

    private List<ApiSaveItemData> batchUpdate(List<Map<String, Object>> updateList) {
        if (CollectionUtils.isEmpty(updateList)) {
            return Collections.emptyList();
        } else {
            return executeSave(updateList, false);
        }
    }


    @Override
    protected void prepareDataEntity(IDataModel model,Map<String, Object> sourceData,
            boolean insert, Supplier<OperationResult> initializer) {
        if (insert) {// 新增数据处理
            initInsertModel(model, sourceData, initializer);
        } else {// 更新数据处理
            // When property-change events are not wanted, loading is wrapped in beginInit/endInit
            // so values set during load do not trigger change handlers; the insert path is always
            // wrapped this way.
            if (!isFirePropChanged()){
                model.beginInit();
            }
            // The row's "id" entry is taken as the primary key of the record to load.
            initUpdateModel(model, sourceData.get("id"), sourceData, initializer);
            if (!isFirePropChanged()){
                model.endInit();
            }
        }
    }

    @Override
    protected OperateOption getOperateOption(){
        OperateOption option = OperateOption.create();
        // Every user option with a non-null value is copied as a string; null values are skipped,
        // so an option {"a": 5} becomes variable "a" = "5".
        Map<String, Object> optionVariables=getUserOptions();
        if (optionVariables != null) {
            for (Map.Entry<String, Object> entry : optionVariables.entrySet()) {
                if (entry.getValue() != null) {
                    option.setVariableValue(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        if (isMutex_ignoremodify()) {
            option.setVariableValue("mutex_ignoremodify", String.valueOf(true));
        }
        // These flags are always set to "true", whatever the caller passed.
        option.setVariableValue("ignorewarn", String.valueOf(true));
        option.setVariableValue("ignoreinteraction", String.valueOf(true));
        option.setVariableValue("webapitag_of_datasource", String.valueOf(true));
        return option;
    }

    /**
     * <pre>
     * Web Api标准数据保存数据模型初始化（新增操作）
     * 1. 初始化数据模型
     * 2. 以DataEntity的形式构建数据模型的数据
     * 3. 以OperationResult的形式作为参数传入后续逻辑中
     *
     * 『说明』：因为进入到save服务的时候，数据的合法性应该以验证插件为主，此处不作合法性验证。
     * </pre>
     * @param model 数据模型
     * @param dataObject 数据信息
     * @param initializer OperationResult子类对象提供器，用于提供OperationResult的子类
     */
    private void initInsertModel(IDataModel model, Map<String, Object> dataObject,
            Supplier<OperationResult> initializer) {
        model.beginInit();
        // The model starts from a blank data entity; no field values from dataObject are applied
        // here.
        model.createNewData(getBlankDataEntity(model), initializer);
        model.endInit();
    }

    /**
     * <pre>
     * Web Api标准数据保存数据模型初始化（更新操作）
     * 1. 初始化数据模型
     * 2. 以DataEntity的形式构建数据模型的数据
     * 3. 以OperationResult的形式作为参数传入后续逻辑中
     *
     * 『说明』：因为进入到save服务的时候，数据的合法性应该以验证插件为主，此处不作合法性验证。
     * </pre>
     * @param model 数据模型
     * @param pkId 主键ID信息
     * @param dataObject 数据信息
     * @param initializer OperationResult子类对象提供器，用于提供OperationResult的子类
     */
    private void initUpdateModel(IDataModel model, Object pkId,
            Map<String, Object> dataObject, Supplier<OperationResult> initializer) {
        ((IBillModel) model).load(pkId, () -> {
            // This fresh result is returned only when the update is rejected; otherwise the
            // supplied initializer's result is used.
            OperationResult result = new OperationResult();
            // In create-only mode an update must not proceed, so it fails with a message naming
            // the candidate key stored under "$" in the key map.
            if (getIsOnlyNew()) {
                result.setSuccess(false);
                String key = param.getKeyMap().get("$").toString();
                result.setMessage(String
                        .format(
                                ResManager.loadKDString(
                                        "通过候选键%s或ID查找到数据已存在,不能新增", "AbstractSaveService_4", "bos-open-service", new Object[0]),
                                key));
                return result;
            }
            // 当单据含状态字段时,需进行状态校验
            BillEntityType dt = (BillEntityType) model.getDataEntityType();
            String billStatusKey = dt.getBillStatus();
            // Status rules apply only when the entity declares a bill status field and that field
            // is stored in the database.
            if (StringUtils.isNotBlank(billStatusKey)
                    && !dt.getProperty(billStatusKey).isDbIgnore()) {// 若字段启用了数据库忽略属性，则不做处理
                Object status = model.getValue(billStatusKey);
                // 已提交状态，不允许修改
                if (BillStatus.B.name().equals(status)) {
                    //特殊处理：总账_凭证，提交状态校验参数为false时，不校验状态
                    if (dt.getName().equals("gl_voucher") && isCheckStatus().equals("false")) {
                        return initializer.get();
                    }
                    result.setSuccess(false);
                    result.setMessage(String.format(
                            ResManager.loadKDString("%s状态下的单据不允许修改", "SaveService_0",
                                    "bos-open-service", new Object[0]),
                            getStatusCaption(dt, billStatusKey, BillStatus.B)));
                    return result;
                }
                // 已审核状态，根据入参配置，是否支持修改
                if (BillStatus.C.name().equals(status)) {
                    // 参数未配置，默认以实体本身是否高级反控策略进行反控
                    if(StringUtil.isEmpty(isRmStatusControl())){
                        // If the status field defaults to audited, records start out audited, so
                        // editing an audited one is allowed.
                        boolean isDefaultAudit = BillStatus.C.name().equals(((FieldProp) dt
                                .getProperty(billStatusKey)).getDefValue());
                        boolean allowOverrideAudit = isDefaultAudit;
                        if (!isDefaultAudit && dt instanceof BasedataEntityType) {
                            // 若基础资料启用的是主键id控制策略，则已审核的也可以保存
                            String masterIdProp =
                                    ((BasedataEntityType) dt).getMasteridPropName();
                            if (StringUtils.isNotBlank(masterIdProp)) {
                                // Example: loaded id 100 with master id 100 and a control strategy
                                // is allowed; a master id of 200 leaves the record rejected.
                                Object masterId = model.getValue(masterIdProp);
                                // Audited base data may still be saved when the entity has a control
                                // strategy and the record's master id equals its own id.
                                if (isHasCtrlStrategy(dt) && pkId.equals(masterId)) {
                                    allowOverrideAudit = true;
                                }
                            }
                        }
                        if (!allowOverrideAudit) {
                            result.setSuccess(false);
                            result.setMessage(String.format(
                                    ResManager.loadKDString("%s状态下的单据不允许修改", "SaveService_0",
                                            "bos-open-service", new Object[0]),
                                    getStatusCaption(dt, billStatusKey, BillStatus.C)));
                            return result;
                        }
                    }else if("false".equals(isRmStatusControl())){
                        result.setSuccess(false);
                        result.setMessage(String.format(
                                ResManager.loadKDString("%s状态下的单据不允许修改", "SaveService_0",
                                        "bos-open-service", new Object[0]),
                                getStatusCaption(dt, billStatusKey, BillStatus.C)));
                        return result;
                    }
                }
            }
            // Reached only when no status rule rejected the update, so the caller's own
            // OperationResult continues the save.
            return initializer.get();
        });
    }
}
