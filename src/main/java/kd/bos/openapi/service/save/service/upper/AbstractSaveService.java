/*
 * Saves a batch of API data maps into one form's entity through a web-API form view. Each map is
 * tagged with its position, matched to a stored record by id or by candidate keys, converted into
 * the view's data model, and then all converted entities are sent to a single operation, with an
 * optional audit after it. initialize must run first because it sets formId and param and builds
 * the view. preExecute fills the options and userOptions maps that every flag method reads.
 * Subclasses supply execute, prepareDataEntity and getOperateOption, and per-row results are keyed
 * by the primary key as a string.
 */
package kd.bos.openapi.service.save.service.upper;

import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.webapi.EntyRowMatchStyle;
import kd.bos.form.operate.webapi.OperateDataConverter;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.api.params.ApiSaveParam;
import kd.bos.openapi.api.params.Option;
import kd.bos.openapi.api.plugin.upper.ApiPlugin;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.api.result.ApiSaveRowErrorData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.DataUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.openapi.service.save.service.convert.FormatConverter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Per-request state sits in instance fields: initialize and preExecute fill them, and the view,
 * blank entity, data converter and permission result are each created lazily once and reused for
 * every row.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractSaveService<P extends ApiPlugin> {
	
	
	private static final Log log = LogFactory.getLog(AbstractSaveService.class);

	/**
	 * Separators for the row signatures built in entryVals, shaped as index$pk:key=value with keys
	 * joined without a gap, e.g. 0$11:seq=1qty=2.00; only the text after the first ':' is compared
	 * with the signature keysAppend builds for a source row.
	 */
	private static final char PKKEYVALUESPLIT = ':';
	private static final char INDEXPKSPLIT    = '$';
	private static final String KEYVALUESPLIT  = "=";
	/**
	 * Resource project name used by every ResManager.loadKDString call here except the
	 * plugin-cancel message.
	 */
	private static final String BOS_OPEN_SERVICE = "bos-open-service";
	/**
	 * Returns the field itself, not a copy, so callers see and can change the entries that
	 * preExecute stored.
	 */
	public Map<String,Object> getUserOptions() {
		return userOptions;
	}

	/**
	 * Set by initialize; supplies the data list, the candidate-key map (header keys under "$",
	 * entry keys under the entry name, sub-entry keys under "entry.subentry"), the save parameters
	 * and the request.
	 */
	protected ApiSaveParam<P> param;
	
	/**
	 * True only when the importType option equals the string "override"; a missing option gives
	 * false, and resolve then rejects rows for which no stored record was found.
	 */
	boolean isOnlyOverride() {
		return options != null
				&& options.get("importType") != null
				&& options.get("importType").equals("override");
	}

	/**
	 * True only when importType equals "new"; resolve then rejects rows that matched a stored
	 * record and skips the id-versus-key consistency check.
	 */
	boolean isOnlyNew() {
		return options != null
				&& options.get("importType") != null
				&& options.get("importType").equals("new");
	}

	public boolean getIsOnlyNew() {
		return isOnlyNew();
	}

    //是否忽略互斥
    protected boolean isMutex_ignoremodify() {
		// Reads only the options map; any value other than "true" gives false.
		if (null != options && options.size() > 0 && null != options.get("mutex_ignoremodify")) {
			return options.get("mutex_ignoremodify").equals("true");
		}
		return false;
	}

	/**
	 * Defaults to true; userOptions is checked after options, so when both carry is_importinit the
	 * userOptions value wins, e.g. options "false" and userOptions "true" give true.
	 */
	boolean isImportInit() {
		boolean flag = true;
		if (null != options && options.size() > 0 && null != options.get("is_importinit")) {
			flag = options.get("is_importinit").equals("true");
		}
		if (null != userOptions && userOptions.size() > 0 && null != userOptions.get("is_importinit")) {
			flag = userOptions.get("is_importinit").equals("true");
		}
		return flag;
	}

	/**
	 * Defaults to true and reads only userOptions; when false, entryVals skips entry matching and
	 * resolve writes isCheckEntryId=false into the source row.
	 */
	boolean isCheckEntryId() {
		if (null != userOptions && userOptions.size() > 0 && null != userOptions.get("is_checkentryid")) {
			return userOptions.get("is_checkentryid").equals("true");
		}
		return true;
	}

	/**
	 * Three-way string: "" when absent, "true" when the value is "true", "false" for any other
	 * value.
	 */
	protected String isRmStatusControl() {
		String flag = "";
		if (null != userOptions && userOptions.size() > 0 && null != userOptions.get("rmStatusControl")) {
			flag = userOptions.get("rmStatusControl").equals("true") ? "true" : "false";
		}
		return flag;
	}

	/**
	 * Three-way as well, but here only "false" yields "false" and any other present value yields
	 * "true"; absent gives "".
	 */
	protected String isCheckStatus() {
		String flag = "";
		if (null != userOptions && userOptions.size() > 0 && null != userOptions.get("isCheckStatus")) {
			flag = userOptions.get("isCheckStatus").equals("false") ? "false" : "true";
		}
		return flag;
	}

	/**
	 * Defaults to true; executeSave copies the result into the model context variable of the same
	 * name.
	 */
	boolean fireAfterCreateNewData() {
		if (null != userOptions && userOptions.size() > 0 && null != userOptions.get("fireAfterCreateNewData")) {
			return userOptions.get("fireAfterCreateNewData").equals("true");
		}
		return true;
	}

	/**
	 * Defaults to false; when true, getOperationNumber returns submit unless forcedSubmit is set,
	 * and doAuditOp audits the successful ids afterwards.
	 */
	boolean isForcedaudit() {
		if (null != userOptions && userOptions.size() > 0 && null != userOptions.get("forcedAudit")) {
			return userOptions.get("forcedAudit").equals("true");
		}
		return false;
	}

	/**
	 * Filled from the save parameter's option list plus appid, and handed to the plugin event
	 * arguments, so plugins see the same values.
	 */
	private Map<String, Object> options = new HashMap<>();

	private Map<String, Object> userOptions = new HashMap<>();

	private IFormView view;

	private String formId;

	/**
	 * Template entity for new rows; it is also shared through ApiServiceLocalCache under entity
	 * name, org id and user id.
	 */
	private DynamicObject blankDataEntity;

	private OperateDataConverter dataConverter;

	private HasPermDimObjResult hasPermOrgResult;

	/**
	 * formId has to be assigned before getView, because building the view reads it.
	 */
	public void initialize(ApiSaveParam param) {
		this.formId = param.getFormId();
		this.param = param;
		this.getView();
	}

	/**
	 * Numbers each data map from 0 in list order under _index_ and copies that number to rowNum;
	 * executeSave and resolve later parse _index_ to place results and errors.
	 */
	public void preExecute() {
		int i = 0;
		for (Map<String, Object> objectMap : param.getDataList()) {
			objectMap.put("_index_", i++);
			objectMap.put("rowNum", objectMap.get("_index_"));
		}
		if (param.getSaveParam() != null) {
			if (param.getSaveParam().getOption() != null) {
				for (Option item : param.getSaveParam().getOption()) {
					options.put(item.getKey(), item.getValues());
				}
				// importType is also stored under the lowercase key importtype, so code reading
				// either spelling gets the same value.
				if (options.containsKey("importType")) {
					options.put("importtype", options.get("importType"));
				}
			}
			if (param.getSaveParam().getUserOptions() != null)
				for (Option item : param.getSaveParam().getUserOptions()) {
					userOptions.put(item.getKey(), item.getValues());
				}
		}
		// Put last, so it replaces any option the caller named appid; the value is "" when no API
		// request data is present.
		options.put("appid", getApiAppId());
	}

	public abstract ApiSaveResult execute();

	protected IFormView getView() {
		if (this.view == null) {
			createView();
		}
		return view;
	}

	/**
	 * The view is built for web API use and then initialized with the same parameter; getView
	 * returns it only after both steps.
	 */
	private void createView() {
		FormShowParameter parameter = createShowParameter();
		this.view = parameter.createViewForWebApi();
		view.initialize(parameter);
	}

	private FormShowParameter createShowParameter() {
		Map<String, Object> mapParam = new HashMap<>();
		mapParam.put("formId", this.formId);
		return FormShowParameter.createFormShowParameter(mapParam);
	}

	/**
	 * Returns a copy of a template entity for a new row, taking the template from this instance,
	 * then from the shared cache, and building it through the model only when neither has it.
	 */
	protected Object getBlankDataEntity(IDataModel model) {
		if ( blankDataEntity == null ) {
			this.blankDataEntity = ApiServiceLocalCache.getBlankDataEntity(model.getDataEntityType().getName(),
					String.valueOf(RequestContext.get().getOrgId()), RequestContext.get().getUserId() );
		}

		// A template whose entity-type version differs from the model's is dropped, so a changed
		// entity definition leads to a rebuild.
		if (this.blankDataEntity != null && !StringUtils.equals(this.blankDataEntity.getDataEntityType().getVersion(), model.getDataEntityType().getVersion())) {
			blankDataEntity = null;
		}

		// 判断是否需要重新获取数据实体
		if ( blankDataEntity != null ) {
			// Only the first CreateDateProp found is set to the current time on the template
			// before copying, so each copy carries the time of its own request.
			IDataEntityType dt = this.blankDataEntity.getDataEntityType();
			for (IDataEntityProperty property : dt.getProperties()) {
				if(property instanceof CreateDateProp) {
					property.setValue(blankDataEntity, new Date());
					break;
				}
			}
			// A copy is returned so that changes made for one row never reach the template reused
			// by the next row.
			return OrmUtils.clone(this.blankDataEntity, false, true);
		}

		// 执行数据初始化
		model.beginInit();
		// Building runs between beginInit and endInit; the resulting model entity becomes the
		// template and is put into the shared cache before a copy is returned.
		model.createNewData();
		model.endInit();
		this.blankDataEntity = model.getDataEntity();
		ApiServiceLocalCache.putBlankDataEntity(model.getDataEntityType().getName(),
				String.valueOf(RequestContext.get().getOrgId()), RequestContext.get().getUserId(), blankDataEntity );
		return OrmUtils.clone(this.blankDataEntity, false, true);
	}

	/**
	 * The first call builds the converter around this model and the shared caches of base-data pks
	 * and objects for the entity, and attaches the permission result; later calls reuse it and
	 * call beginNewBill to reset it for the next bill.
	 */
	protected OperateDataConverter getDataConverter(IDataModel model) {
		if ( dataConverter == null ) {
			String entityNumber = model.getDataEntityType().getName();
			Map<BasedataItem, Object> cacheBasePKs = ApiServiceLocalCache.getBasePKs(entityNumber);
			Map<String, Map<Object, DynamicObject>> cacheBaseObjs = ApiServiceLocalCache.getBaseOBJs(entityNumber);
			dataConverter = new OperateDataConverter(model, cacheBasePKs, cacheBaseObjs);
			dataConverter.setHasPermResult(getHasPermOrgResult());
		} else {
			dataConverter.beginNewBill(3);
		}
		return dataConverter;
	}

	/**
	 * Queried once per instance for the current user, API app id and formId; the user id is parsed
	 * as a long, so a non-numeric id throws NumberFormatException.
	 */
	public HasPermDimObjResult getHasPermOrgResult() {
		if ( hasPermOrgResult == null ) {
			PermissionService permService  = (PermissionService) ServiceFactory.getService(PermissionService.class);
			hasPermOrgResult = permService.getHasPermDimObjs(Long.parseLong(RequestContext.get().getUserId()),
					getApiAppId(), formId, "47150e89000000ac");
		}

		return hasPermOrgResult;
	}

	/**
	 * 取当前请求接口appid
	 */
	private String getApiAppId() {
		// Stays empty when there is no current request or it has no service API data.
		String appId = "";
		if (ServiceApiContext.getRequest() != null && ServiceApiContext.getRequest().getServiceApiData() != null) {
			appId = ServiceApiContext.getRequest().getServiceApiData().getAppId();
		}
		return appId;
	}


	/**
	 * resolve passes a resolver that performs the conversion and returns an OperationResult;
	 * resolve catches only KDBizException raised while this call runs.
	 */
	protected abstract void prepareDataEntity(IDataModel model, Map<String, Object> sourceData, boolean isInsert,
			Supplier<OperationResult> resolver);

	/**
	 * Passed to the initial import event, where plugins can fill it, and then set on the converter
	 * for every row.
	 */
	private List<String> dataConvertOrder = new ArrayList<>();

	/**
	 * Converts each source map in turn, saves the converted entities in one operation, and returns
	 * one ApiSaveItemData per row with its status, id, number and errors.
	 */
	protected List<ApiSaveItemData> executeSave(List<Map<String, Object>> sourceDatas, boolean isInsert) {
		List<DynamicObject> billObjs = new ArrayList<>();
		IDataModel model = getView().getModel();
		// Both context variables are set before any event is fired or any row is converted, so
		// plugins and conversion can read them.
		model.putContextVariable("MODEL_INIT_BY_WEBAPI", Boolean.TRUE);
		model.putContextVariable("fireAfterCreateNewData",fireAfterCreateNewData());

		ModelEventProxy eventProxy = (ModelEventProxy) model.getService(ModelEventProxy.class);
		// The initial import event runs once for the whole batch; if any row gets cancel messages,
		// only those rows are returned and nothing is converted or saved.
		if (eventProxy != null && isImportInit()) {
			InitImportDataEventArgs initImportDataEventArgs = new InitImportDataEventArgs(model, sourceDatas, options,
					dataConvertOrder);
			eventProxy.fireInitImportData(initImportDataEventArgs);
			List<ApiSaveItemData> initResults = new ArrayList<ApiSaveItemData>();
			// Cancel messages from all lists of a row are merged into one set, so a text repeated
			// across lists appears once.
			for (int i = 0; i <= param.getDataList().size(); i++) {
				Collection<List<String>> messages = initImportDataEventArgs.getCancelMessage(i).values();
				if (!messages.isEmpty()) {
					ApiSaveItemData importInitResult = new ApiSaveItemData();
					importInitResult.setBillIndex(i);
					// Keys are taken from param's data list at the same index as the cancel
					// message.
					this.setKeys(model,importInitResult,param.getDataList().get(i));
					List<ApiSaveRowErrorData> errors = new ArrayList<ApiSaveRowErrorData>();
					ApiSaveRowErrorData saveRowErrorData = new ApiSaveRowErrorData();
					HashSet<String> stringSet = new HashSet<>();
					for (List<String> message : messages) {
						stringSet.addAll(message);
					}
					saveRowErrorData.setRowMsg(stringSet);
					errors.add(saveRowErrorData);
					importInitResult.setErrors(errors);
					initResults.add(importInitResult);
				}
			}
			if (!initResults.isEmpty()) {
				return initResults;
			}
		}
		// Keyed by the primary key string, so save errors and success ids can be matched back to
		// their rows.
		Map<String, ApiSaveItemData> results = new HashMap<>(sourceDatas.size());
		// One convert result is shared by all rows; after a failed row its success flag is reset
		// so that the next row starts clean.
		SaveDataConvertResult convertResult = SaveDataConvertResult.of(System.currentTimeMillis());
		// Source rows are converted one by one through the same model, so every row replaces the
		// model's current entity.
		for (int i = 0, len = sourceDatas.size(); i < len; i++) {// 遍历明细数据，逐行转换
			ApiSaveItemData apiSaveData = new ApiSaveItemData();
			Map<String, Object> sourceData = sourceDatas.get(i);
			// A Long 0 id counts as no id, so the row is handled as new; an Integer 0 or the text
			// "0" is not equal to 0L and stays.
			if(sourceData.get("id") !=null && sourceData.get("id").equals(0L)){
				sourceData.remove("id");
			}

			// Zero ids are stripped from entry rows and from sub-entry rows nested one level
			// inside each entry row, for every entity key of the type.
			Set<String> entityKeys = model.getDataEntityType().getAllEntities().keySet();
			for (String entitykey : entityKeys) {
				if(sourceData.get(entitykey) !=null){
					removeId(sourceData,entitykey);
					List<Map<String, Object>> entrys = (List<Map<String, Object>>) sourceData.get(entitykey);
					for(Map<String, Object> entry: entrys){
						for (String subkey : entityKeys) {
							if(entry.get(subkey) !=null){
								removeId(entry,subkey);
							}
						}
					}
				}
			}
			setKeys(model,apiSaveData,sourceData);
			resolve(model, sourceData, isInsert, convertResult);
			// Read after resolve, because resolve writes a generated id into sourceData for new
			// rows; with no id at all, a new Object's toString is used as the key.
			String pkValue = sourceData.getOrDefault("id", new Object()).toString();

			int index = Integer.parseInt(sourceData.get("_index_").toString());
			apiSaveData.setBillIndex(index);
			results.put(pkValue, apiSaveData);

			// A true status here holds only until the save runs, where every result is reset to
			// false and only the successful ids are set back to true.
			if (convertResult.isSuccess()) {
				apiSaveData.setBillStatus(true);
				billObjs.add(model.getDataEntity(true));
			} else {
				apiSaveData.setBillStatus(false);
				apiSaveData.getErrors().add(convertResult.getErrorInfos().get(index));
				convertResult.setSuccess(true);
			}
		}
		convertResult.setEndTime(System.currentTimeMillis());

		// Converted entities go to a single operation named by getOperationNumber; rows that
		// failed conversion are not in it.
		if (!billObjs.isEmpty()) {
			OperationResult result = OperationServiceHelper.executeOperate(this.getOperationNumber(),
					model.getDataEntityType().getName(), billObjs.toArray(new DynamicObject[billObjs.size()]),
					this.getOperateOption());

			result = doAuditOp(result, model.getDataEntityType().getName());

			// All rows are first marked failed; setBillNo then marks only the primary keys in the
			// success list as saved.
			for (Entry<String, ApiSaveItemData> stringApiSaveDataEntry : results.entrySet()) {
				 stringApiSaveDataEntry.getValue().setBillStatus(false);
			}

			setBillNo(model, results, result);
			// Each error is attached to the row whose result key equals the error's pk string; for
			// entry-level errors, the row's keys are read from the source map whose id equals that
			// pk, turned into a Long when the primary key is a LongProp.
			for (IOperateInfo operateErrorInfoitem : result.getAllErrorOrValidateInfo()) {
				OperateErrorInfo operateErrorInfo = (OperateErrorInfo) operateErrorInfoitem;
				ApiSaveRowErrorData saveErrorData = new ApiSaveRowErrorData();
				saveErrorData.setEntityKey(operateErrorInfo.getEntityKey());
				PKFieldProp pkProp = ((PKFieldProp) model.getDataEntityType().getPrimaryKey());
				// A header-level error, whose entity key is the form id, carries no keys.
				if (formId.equals(operateErrorInfo.getEntityKey())) {
					saveErrorData.setKeys(null);
				} else if (param.getKeyMap().get(operateErrorInfo.getEntityKey()) != null) {
					for (String entityKey : param.getKeyMap().get(operateErrorInfo.getEntityKey())) {
						Map<String, Object> objectMap = sourceDatas.stream()
								.filter(item -> item.get("id").equals(pkProp instanceof LongProp ? Long.parseLong(operateErrorInfo.getPkValue().toString()) : operateErrorInfo.getPkValue()))
								.findFirst().get();
						if (entityKey.contains(".")) {
							Object sourceBaseDataValue = getSourceBaseDataValue(objectMap, entityKey);
							saveErrorData.getKeys().put(entityKey, sourceBaseDataValue != null ? sourceBaseDataValue.toString() : "");
						} else {
							String sValue = objectMap.getOrDefault(entityKey, "").toString();
							saveErrorData.getKeys().put(entityKey, sValue);
						}
					}
				}
				saveErrorData.getRowMsg().add(operateErrorInfo.getMessage());
				results.get(operateErrorInfo.getPkValue().toString()).getErrors().add(saveErrorData);
			}
			// When the operation gives only a general message and no detailed errors, that message
			// goes to every failed row that has no errors yet, all sharing one error object.
			if (StringUtil.isNotEmpty(result.getMessage()) && CollectionUtil.isEmpty(result.getAllErrorOrValidateInfo()) ) {
				ApiSaveRowErrorData saveErrorData = new ApiSaveRowErrorData();
				saveErrorData.getRowMsg().add(result.getMessage());
				for(ApiSaveItemData itemData : results.values()){
					if(!itemData.isBillStatus() && itemData.getErrors().isEmpty()){
						itemData.getErrors().add(saveErrorData);
					}
				}
			}
		}
		// Results come back in HashMap order, not input order; billIndex carries each row's
		// position.
		return results.entrySet().stream().map(Entry::getValue).collect(Collectors.toList());
	}

	/**
	 * Sets the id and header candidate-key values only for bill entity types; a dotted key such as
	 * org.number is read from the nested map, and a missing or null value becomes "".
	 */
	private void setKeys(IDataModel model,ApiSaveItemData apiSaveData, Map<String, Object> sourceData ){
		Object id = sourceData.getOrDefault("id","");
		String pkValue = Optional.ofNullable(id).orElse("").toString();
		if (model.getDataEntityType() instanceof BillEntityType){
			apiSaveData.setId(pkValue);
			for (String key : param.getKeyMap().get("$")) {
				if (key.contains(".")) {
					Object sourceBaseDataValue = getSourceBaseDataValue(sourceData, key);
					apiSaveData.getKeys().put(key, sourceBaseDataValue != null ? sourceBaseDataValue.toString() : "");
				} else {
					Object keyValue = sourceData.getOrDefault(key, "");
					apiSaveData.getKeys().put(key, keyValue != null ? keyValue.toString() : "");
				}
			}
		}
	}

	/**
	 * Only list values are walked, and only ids equal to Long 0 are removed.
	 */
	private void removeId(Map<String, Object> objectMap, String entryKey) {
		Object o = objectMap.get(entryKey);
		if(o instanceof List) {
			List<Map<String, Object>> entrys = (List<Map<String, Object>>) o;
			for (Map<String, Object> entry : entrys) {
				if (entry.get("id") != null && entry.get("id").equals(0l)) {
					entry.remove("id");
				}
			}
		}
	}
	
	/**
	 * Splits the key at its first dot: for "org.number" it returns map.get("org").get("number"); a
	 * non-map under "org" gives "", while a map without "number" gives null, which callers turn
	 * into "".
	 */
	private Object getSourceBaseDataValue(Map value, String key) {
		Object baseDataValue = null;
		String basefieldKey = key.substring(0, key.indexOf('.'));
		String basefieldRefKey = key.substring(key.indexOf('.') + 1);
		if (value.get(basefieldKey) instanceof Map) {
			Object baseRefValue = ((Map) value.get(basefieldKey)).get(basefieldRefKey);
			if (baseRefValue instanceof Map && basefieldRefKey.indexOf('.') >= 0) {
				baseDataValue = getSourceBaseDataValue((Map) baseRefValue, basefieldRefKey);
			} else {
				baseDataValue = baseRefValue;
			}
		}else {
			baseDataValue = "";
		}
		return baseDataValue;
	}

	/**
	 * The same option object is used for the save operation and for the audit in doAuditOp.
	 */
	protected abstract OperateOption getOperateOption();

	/**
	 * Requires a bill entity type; when the bill-number field has a database alias, id and bill
	 * number are queried once for all success ids and each matching result gets its number, while
	 * success ids with no result entry are skipped.
	 */
	private void setBillNo(IDataModel model, Map<String, ApiSaveItemData> results, OperationResult result) {
		BillEntityType type = (BillEntityType) model.getDataEntityType();
		String billNo = type.getBillNo();
		if (StringUtils.isNotEmpty(billNo) && StringUtils.isNotEmpty(type.getProperty(billNo).getAlias())) {
			String selectFields = "id".concat(",").concat(billNo);
			DynamicObjectCollection returnFields = QueryServiceHelper.query(this.formId, selectFields,
					new QFilter[] { new QFilter("id", "in", result.getSuccessPkIds()) });

			for (Object successPkId : result.getSuccessPkIds()) {
				String sPkId =  successPkId.toString();
				ApiSaveItemData apiSaveData = results.get(sPkId);
				if (apiSaveData == null) {
					continue;
				} else {
					apiSaveData.setBillStatus(true);
					DynamicObject row = returnFields.stream().filter(i -> i.getString("id").equals(sPkId)).findFirst()
							.get();
					apiSaveData.setNumber(row.getString(billNo));
					apiSaveData.setId(sPkId);
				}
			}
		} else {
			// Without a bill-number field, only the status and id are set.
			for (Object successPkId : result.getSuccessPkIds()) {
				String sPkId =  successPkId.toString();
				ApiSaveItemData apiSaveData = results.get(sPkId);
				if (apiSaveData == null) {
					continue;
				} else {
					apiSaveData.setBillStatus(true);
					apiSaveData.setId(sPkId);
				}
			}
		}

	}

	/**
	 * Runs prepareDataEntity with a resolver that validates the row, converts it into the model
	 * and returns an OperationResult whose message holds the row's messages as JSON; a
	 * KDBizException instead marks the shared result failed and stores an error under the row's
	 * _index_.
	 */
	private void resolve(IDataModel model, Map<String, Object> sourceData, boolean insert,
						 SaveDataConvertResult result) {
		try {
			this.prepareDataEntity(model, sourceData, insert, () -> {
				// All row messages collect in vals under key 0, and buildInitResult turns a
				// non-empty map into a failing result.
				Map<Integer, List<String>> optionval = new HashMap<>();
				List<String> vals = new ArrayList<>();
				optionval.put(0, vals);
				FormatConverter formatConverter = new FormatConverter();
				formatConverter.replaceParamData(sourceData, model.getDataEntityType().getName());
				if (formatConverter.geterrorInfos() != null && formatConverter.geterrorInfos().size() > 0) {
					vals.addAll(formatConverter.geterrorInfos());
				}
				// 判断id与关联条件同时存在时，获取的pkid是否都一致
				Object pkId = sourceData.get("_pkid_");
				// _pkid_ and _keymapid_ are set by queryId when the id lookup and the
				// candidate-key lookup find a record.
				Object keyMapId = sourceData.get("_keymapid_");
				Map<String, String> keyValues = new HashMap<>(param.getKeyMap().get("$").size());
				for (String key1 : param.getKeyMap().get("$")) {
					keysAppend(model,sourceData,keyValues,new StringBuilder(),key1);
				}
				//不是纯新增模式且pkId存在且与keyMapId不同的情况
				if(!isOnlyNew() && pkId !=null && !pkId.equals(keyMapId)){
					// Example: id 100 is passed but the candidate keys find 200, or find nothing,
					// so 100 is not equal to keyMapId and the mismatch message is added.
					vals.add(String.format(
							ResManager.loadKDString("传入id{%1$s}与通过候选键%2$s获取id{%3$s}不一致", "AbstractSaveService_0", BOS_OPEN_SERVICE, new Object[0]), pkId,keyValues.toString(),
							keyMapId));
				}

				// In override-only mode an insert means nothing matched; the message names the id
				// when one was passed, else the key values.
				if (isOnlyOverride() && insert) {
					Object id = sourceData.get("id");
					if(id !=null){
						vals.add(String.format(ResManager.loadKDString("通过id{%s}未找到需要修改的数据", "AbstractSaveService_1", BOS_OPEN_SERVICE, new Object[0]), id));
					}else {
						vals.add(String.format(ResManager.loadKDString("通过候选键%s未找到需要修改的数据", "AbstractSaveService_2", BOS_OPEN_SERVICE, new Object[0]),
								keyValues.toString()));
					}
				}
				// In new-only mode a non-insert means a record exists, so the row is refused.
				if (isOnlyNew() && !insert) {
					Object id = sourceData.get("_pkid_");
					if(id !=null){
						vals.add(String.format(ResManager.loadKDString("通过id{%s}查找到数据已存在,不能新增", "AbstractSaveService_3", BOS_OPEN_SERVICE, new Object[0]), id));
					}else {
						vals.add(String.format(ResManager.loadKDString("通过候选键%s查找到数据已存在,不能新增", "AbstractSaveService_16", BOS_OPEN_SERVICE, new Object[0]),
								keyValues.toString()));
					}
				}
				// May add messages, and for matched entry rows writes the stored entry ids into
				// the source rows before conversion.
				entryVals(model, sourceData, insert, vals);
				if (!vals.isEmpty()) {
					// Any message stops the row here, before the converter or plugins are touched.
					return buildInitResult(optionval);
				}

				OperateDataConverter convert = getDataConverter( model );
				PKFieldProp pkProp = (PKFieldProp) model.getDataEntityType().getPrimaryKey();
				Object pkValue = model.getDataEntity().getPkValue();
				// When compareValue returns true for the model's current pk, the row is handled as
				// new; otherwise the converter runs in modify mode.
				if (!pkProp.getValueComparator().compareValue(pkValue)) {
					convert.setModify(true);
				} else {
					convert.setModify(false);
					// A new id is generated only when the source gave none, as a long or string
					// according to the pk type, and is written back to sourceData so the result
					// key matches the saved pk; other pk types get none here.
					if (sourceData.get("id") == null) {
						if (pkProp instanceof LongProp) {
							model.getDataEntity().set(pkProp, DBServiceHelper.genGlobalLongId());
							sourceData.put(pkProp.getName(), model.getValue(pkProp.getName()));
						} else if (pkProp instanceof VarcharProp) {
							model.getDataEntity().set(pkProp, DBServiceHelper.genStringId());
							sourceData.put(pkProp.getName(), model.getValue(pkProp.getName()));
						}
					}

				}

				convert.setDataConvertOrder(dataConvertOrder);

				// 转换期间忽略model.reloadDataModel()
				model.putContextVariable("IGNORE_RELOADDATAMODEL", Boolean.TRUE);

				// Converter errors and any plugin cancel messages end up in this map, which
				// becomes the row's result.
				Map<Integer, List<String>> contextErrorMap = convert.getContextErrorInfo();
				boolean fireAfterImportData = this.isFireAfterImportData();
				// 处理服务端插件
				ModelEventProxy eventProxy = convert.getModelEventProxy();
				// Before-import plugins can switch the importable check, turn off the after-import
				// event, or cancel the row with messages.
				if (eventProxy != null && isImportInit()) {
					BeforeImportDataEventArgs eventArgs = new BeforeImportDataEventArgs(model, sourceData,
							convert.getBasePKs(), options);
					eventProxy.fireBeforeImportData(eventArgs);
					convert.setCheckImportable(eventArgs.isCheckImportable());
					fireAfterImportData = fireAfterImportData && eventArgs.isFireAfterImportData();
					if (eventArgs.isCancel()) {// 取消引入当前行
						this.mergeCancelMessages(eventArgs.getCancelMessages(), contextErrorMap);
						return buildInitResult(contextErrorMap);
					}
				}
				// Without OverrideEntry, entry rows match by primary key; with it, new bills match
				// by position, modified bills without override match by primary key, and modified
				// bills with override set no style, so the reused converter keeps its previous
				// one.
				boolean overrideEntry = false;
				if (null != options.get("OverrideEntry")) {
					overrideEntry = Boolean.parseBoolean(options.get("OverrideEntry").toString());

					if (convert.isModify() && !overrideEntry) {
						convert.setEntyRowMatchStyle(EntyRowMatchStyle.PrimaryKey);
					} else if (!convert.isModify()) {
						convert.setEntyRowMatchStyle(EntyRowMatchStyle.Postion);
					}
				} else {
					convert.setEntyRowMatchStyle(EntyRowMatchStyle.PrimaryKey);
				}

				if (!isCheckEntryId()) {
					sourceData.put("isCheckEntryId", "false");
				}

				// 基础资料先过滤校验一遍
				convert.filterBasedatas(sourceData, model.getDataEntity(), 0);
				// Base-data references are filtered and their pk ids cached before the properties
				// are written, so conversion can use the cached ids.
				convert.cacheBasedataPKIds();
				// 设置属性值
				convert.convertComplexProperty(sourceData, model.getDataEntity(), 0);
				// The converter marks a bad row by putting _ERROR_DATA_ into sourceData; such a
				// row skips the after-import event and its result is forced to failure even when
				// the error map is empty.
				boolean errorOccurred = sourceData.get("_ERROR_DATA_") != null;
				// 插件
				if (isImportInit() && !errorOccurred && eventProxy != null && fireAfterImportData) {
					ImportDataEventArgs eventArgs = new ImportDataEventArgs(model, sourceData, convert.getBasePKs(), options);
					eventProxy.fireAfterImportData(eventArgs);
					if (eventArgs.isCancel()) {// 取消引入当前行
						this.mergeCancelMessages(eventArgs.getCancelMessages(), contextErrorMap);
						return buildInitResult(contextErrorMap);
					}
				}
				// 移除空行
				model.clearNoDataRow();
				// Rows with no data are cleared before this flag is removed; the cancel returns
				// above leave the flag in place.
				model.removeContextVariable("IGNORE_RELOADDATAMODEL");
				OperationResult initResult = buildInitResult(contextErrorMap);
				if (errorOccurred) {
					initResult.setSuccess(false);
				}
				return initResult;
			});

		} catch (KDBizException e) {
			// A JSON message is read as a map of message lists and every string is added; any
			// other message is added whole.
			result.setSuccess(false);
			ApiSaveRowErrorData ed = new ApiSaveRowErrorData();
			ed.setEntityKey(model.getDataEntityType().getName());
			String eMessage = e.getMessage();
			if (JSONObject.isValid(e.getMessage())) {
				Map<Integer, List<String>> hashMap = JSONObject.parseObject(eMessage, Map.class);
				for (Entry<Integer, List<String>> listEntry : hashMap.entrySet()) {
					for (String s : listEntry.getValue()) {
						ed.getRowMsg().add(s);
					}
				}
			} else {
				ed.getRowMsg().add(eMessage);
			}
			// Key values are read with plain map lookups, so a dotted key counts only when the map
			// has that literal key, else "".
			for (String key : param.getKeyMap().get("$")) {

				Object oValue = sourceData.getOrDefault(key,"");
				String sValue = oValue != null ? oValue.toString() : "";
				ed.getKeys().put(key,sValue);
			}
			int index = Integer.parseInt(sourceData.get("_index_").toString());
			result.getErrorInfos().put(index, ed);
		}
	}
	/**
	 * For updates with entry checks on and not in new-only mode, matches each source entry row to
	 * a stored entry row by candidate keys; a single match copies the stored id into the source
	 * row and checks its sub-entries, while none in override mode or several add messages.
	 */
	private void entryVals(IDataModel model, Map<String, Object> sourceData, boolean insert, List<String> vals) {
		if (!insert) {
			if (!isOnlyNew() && isCheckEntryId()) {
				for (Entry<String, List<String>> keys : param.getKeyMap().entrySet()) {
					String entryName = keys.getKey();
					// "$" holds header keys and dotted names are sub-entries, handled in
					// subEntryVals; entries without keys are skipped.
					if( "$".equals(entryName) || entryName.contains(".") || keys.getValue().size() == 0) {
						continue;
					}
					List<Object> sourceEntryRows = (List<Object>) sourceData.get(entryName);
					if(null == sourceEntryRows) {
						continue;
					}
					// Example: keys [seq] and stored rows pk 11 seq 1 and pk 12 seq 2 give
					// "0$11:seq=1" and "1$12:seq=2"; a source row with seq 2 builds "seq=2" and
					// matches once, so it gets id "12" and entry index "1".
					int entrySize = model.getEntryEntity(entryName).size();
					List<String> entryRecords = new ArrayList<>(entrySize);
					for (int i = 0; i < entrySize; i++) {
						DynamicObject row = model.getEntryRowEntity(entryName, i);
						StringBuilder sb = new StringBuilder();
						sb.append(i).append(INDEXPKSPLIT).append(row.getPkValue()).append(PKKEYVALUESPLIT);
						for (String key : keys.getValue()) {
							sb.append(key.concat(KEYVALUESPLIT).concat(row.getString(key)!=null?row.getString(key):""));
						}
						entryRecords.add(sb.toString());
					}
					// keyValues is reused for every source row of this entry and only feeds the
					// messages.
					Map<String, String> keyValues = new HashMap<>(keys.getValue().size());
					for (Object sourceEntryRow : sourceEntryRows) {
						Map< String,Object> sourceEntryRowMap = ( Map<String, Object>) sourceEntryRow;
						StringBuilder sb = new StringBuilder();
						for (String key : keys.getValue()) {
							keysAppend(model, sourceEntryRowMap, keyValues, sb, key);
						}
						String sourceKey = sb.toString();
						long count = entryRecords.stream().filter(s -> s.substring(s.indexOf(PKKEYVALUESPLIT) + 1).equals(sourceKey)).count();
						if (count == 0) {
							// With no match outside override mode, the row is left without a
							// stored id.
							if (isOnlyOverride()) {
								vals.add(String.format(
										ResManager.loadKDString("分录：%1$s 通过候选键：%2$s 未找到需要修改的数据", "AbstractSaveService_5", BOS_OPEN_SERVICE, new Object[0]), entryName,keyValues.toString()));
							}
							continue;
						} else if (count == 1) {
							String entryidstr = entryRecords.stream()
									.filter(s -> s.substring(s.indexOf(PKKEYVALUESPLIT) + 1).equals(sourceKey)).findFirst().get();
							// The id is the text between '$' and the first ':', and the index is
							// the text before '$'.
							String entryid = entryidstr.substring(entryidstr.indexOf(INDEXPKSPLIT) + 1, entryidstr.indexOf(PKKEYVALUESPLIT));
							sourceEntryRowMap.put("id",entryid);
							String entryIndex = entryidstr.substring(0, entryidstr.indexOf(INDEXPKSPLIT));
							subEntryVals(model, sourceEntryRowMap, keys, entryIndex, vals);
						}

						if (count > 1) {
							vals.add(String.format(
									ResManager.loadKDString("数据不唯一，分录：%1$s 通过候选键：%2$s 找到 %3$s 数据", "AbstractSaveService_6", BOS_OPEN_SERVICE, new Object[0]),entryName, keyValues.toString(),count));
						}
					}
				}
			}
		}
	}

	/**
	 * Appends key=value for one candidate key to sb and stores the raw text in keyValues; the
	 * property is looked up by the full key, then by its last dotted part among all fields.
	 */
	private void keysAppend(IDataModel model, Map<String, Object> sourceRowMap,Map<String, String> keyValues,StringBuilder sb,String keyField){
		IDataEntityProperty property = model.getDataEntityType().findProperty(keyField);
		if ( property==null ) {
			String fieldKey = keyField.contains(".")?keyField.substring(keyField.lastIndexOf('.') + 1):keyField;
			property = model.getDataEntityType().getAllFields().get(fieldKey);
		}
		// 金额类型候选键精度处理
		if (property instanceof AmountProp || property instanceof QtyProp) {
			// Amount and quantity keys are formatted to the field's scale, so they compare with
			// stored text: with scale 2, source 3.5 becomes "qty=3.50", while keyValues keeps
			// "3.5"; a null amount appends nothing.
			int newScale = ((DecimalProp) property).getScale();
			StringBuilder pattern = new StringBuilder("0.");
			for (int i = 0; i < newScale; i++) {
				pattern.append('0');
			}
			DecimalFormat df = new DecimalFormat(pattern.toString());
			Object ds = sourceRowMap.get(keyField);

			if (ds != null) {
				String format = df.format(Double.valueOf(ds.toString()));
				sb.append(keyField.concat(KEYVALUESPLIT).concat(format));
				keyValues.put(keyField, sourceRowMap.getOrDefault(keyField,"").toString());
			}
		} else if (keyField.contains(".")) {
			// A dotted key reads the value from the nested map; a missing nested map or value
			// gives "".
			String baseKey = keyField.substring(0, keyField.indexOf('.'));
			String basePro = keyField.substring(keyField.indexOf('.') + 1);
			Map<String, Object> sourceRowBaseMap =  (Map<String, Object>) sourceRowMap.get(baseKey);
			Object baseValue = sourceRowBaseMap == null ? "": sourceRowBaseMap.getOrDefault(basePro,"");
			String sValue = baseValue != null ? baseValue.toString() : "";
			sb.append(keyField.concat(KEYVALUESPLIT).concat(sValue));
			keyValues.put(keyField, sValue);
		} else {
			Object value = sourceRowMap.getOrDefault(keyField,"");
			String sValue = value != null ? value.toString() : "";
			sb.append(keyField.concat(KEYVALUESPLIT).concat(sValue));
			keyValues.put(keyField, sValue);
		}

	}

	/**
	 * Matches the source sub-entry rows of one matched entry row against the stored sub-entry rows
	 * of the entry at entryIndex, using the sub-entry keys under "entry.subentry" in the key map.
	 */
	private void subEntryVals(IDataModel model, Map<String, Object> sourceEntryRowMap,
			Entry<String, List<String>> keys, String entryIndex, List<String> vals) {
		for (Entry<String, List<String>> se : param.getKeyMap().entrySet()) {
			String s = se.getKey();
			if (!s.contains(".")) {
				continue;
			}
			String entryKey = s.substring(0, s.indexOf('.'));
			String subEntryKey = s.substring(s.indexOf('.') + 1);

			// Only dotted key-map entries whose part before the dot is the current entry and whose
			// key list is not empty are checked.
			if (entryKey.equals(keys.getKey()) && se.getValue().size() != 0) {
				DynamicObject object = model.getEntryEntity(entryKey)
						.get(Integer.parseInt(entryIndex));
				// Stored sub-entry signatures have no index part and look like pk:key=value, e.g.
				// "21:lot=A".
				int subEntrySize = object.getDynamicObjectCollection(subEntryKey).size();
				List<String> subEntryRecords = new ArrayList<>(subEntrySize);
				for (int i = 0; i < subEntrySize; i++) {
					DynamicObject entryRow = object.getDynamicObjectCollection(subEntryKey).get(i);
					StringBuilder sbsub = new StringBuilder();
					sbsub.append(entryRow.getPkValue()).append(PKKEYVALUESPLIT);
					for (String key : param.getKeyMap().get(s)) {
						sbsub.append(key.concat(KEYVALUESPLIT).concat(entryRow.getString(key)!=null?entryRow.getString(key):""));
					}
					subEntryRecords.add(sbsub.toString());
				}
				// Sub-entry rows missing from the source are skipped after the stored signatures
				// are built.
				Object subObjs = sourceEntryRowMap.get(subEntryKey);
				if(null == subObjs) {
					continue;
				}
				List<Object> subEntryRows = (List<Object>) subObjs;
				Map<String, String> subkeyValues = new HashMap<>(keys.getValue().size());
				for (Object subEntryRow : subEntryRows) {
					Map< String,Object> sourceSubEntryRowMap = (Map<String, Object>) subEntryRow;
					StringBuilder sbsourcesub = new StringBuilder();
					for (String key : param.getKeyMap().get(s)) {
						keysAppend(model, sourceSubEntryRowMap, subkeyValues, sbsourcesub, key);
					}
					String sourcesubKey = sbsourcesub.toString();
					long subcount = subEntryRecords.stream().filter(subs -> subs.substring(subs.indexOf(PKKEYVALUESPLIT) + 1).equals(sourcesubKey))
							.count();
					if (subcount == 0) {
						if (isOnlyOverride()) {
							vals.add(String.format(
									ResManager.loadKDString("子分录：%1$s 通过候选键：%2$s 未找到需要修改的数据", "AbstractSaveService_7", BOS_OPEN_SERVICE, new Object[0]), subEntryKey,
									subkeyValues.toString()));
						}
						continue;
					} else if (subcount == 1) {
						String subentryidstr = subEntryRecords.stream().filter(subs -> subs.substring(subs.indexOf(PKKEYVALUESPLIT) + 1).equals(sourcesubKey))
								.findFirst().get();
						// These signatures have no '$', so indexOf returns -1 and the substring
						// starts at 0, giving the pk: "21:lot=A" yields "21".
						String subentryid = subentryidstr.substring(subentryidstr.indexOf(INDEXPKSPLIT) + 1, subentryidstr.indexOf(PKKEYVALUESPLIT));
						sourceSubEntryRowMap.put("id",subentryid);
						continue;
					}

					if (subcount > 1) {
						vals.add(String.format(
								ResManager.loadKDString("数据不唯一，子分录：%1$s 通过候选键：%2$s 找到 %3$s 数据", "AbstractSaveService_8", BOS_OPEN_SERVICE, new Object[0]), subEntryKey,
								subkeyValues.toString(), subcount));
					}

				}
			}
		}
	}

	/**
	 * 能否给属性赋值时触发属性变化事件，默认否
	 */
	protected boolean isFirePropChanged(){
		boolean firePropChanged = false;
		if (this.options != null) {
			Object paramValue = this.options.get("firePropChanged");
			if (paramValue != null) {
				// A blank value gives false; otherwise Boolean.valueOf gives true only for "true",
				// in any letter case.
				if (StringUtils.isBlank(paramValue)) {
					firePropChanged = false;
				} else {
					firePropChanged = Boolean.valueOf(paramValue.toString());
				}
			}
		}
		return firePropChanged;
	}
	/**
	 * 能否触发插件的引入数据后事件，默认是
	 */
	protected boolean isFireAfterImportData(){
		boolean fireAfterImportData = true;
		if (this.options != null) {
			Object paramValue = this.options.get("fireAfterImportData");
			// A missing or blank value keeps true; otherwise any text other than "true", in any
			// case, turns the event off.
			fireAfterImportData = StringUtils.isBlank(paramValue) ? true : Boolean.valueOf(paramValue.toString());
		}
		return fireAfterImportData;
	}

	/**
	 * Adds each plugin message list under its row key, creating lists as needed; if the plugin
	 * cancelled without messages, key 0 is set to a single generic cancel message, replacing any
	 * list already there.
	 */
	private void mergeCancelMessages(Map<Integer, List<String>> cancelMessages,
			Map<Integer, List<String>> contextErrorMap) {
		if (!cancelMessages.isEmpty()) {
			for (Entry<Integer, List<String>> entry : cancelMessages.entrySet()) {
				List<String> errlist = contextErrorMap.get(entry.getKey());
				if (errlist == null) {
					errlist = new ArrayList<String>();
					contextErrorMap.put(entry.getKey(), errlist);
				}
				errlist.addAll(entry.getValue());
			}
		} else {
			contextErrorMap.put(0, Collections
					.singletonList(ResManager.loadKDString("插件取消引入本单", "AbstractSave_0", "bos-entity-business", new Object[0])));
		}
	}

	/**
	 * A non-empty forcedSubmit option names the operation, and an empty one falls back to the API
	 * operation type; otherwise forcedAudit gives submit, and with neither the API operation type
	 * is used.
	 */
	public String getOperationNumber() {
		if (this.options != null && this.options.get("forcedSubmit") != null) {
			String submit = this.options.get("forcedSubmit").toString();
			if (StringUtils.isEmpty(submit)) {
				return this.param.getRequest().getServiceApiData().getApiOperationType();
			} else {
				return submit;
			}
		}
		if (isForcedaudit()) {
			return "submit";
		}
		return this.param.getRequest().getServiceApiData().getApiOperationType();
	}

	/**
	 * An empty map leaves the result as constructed; otherwise it fails with the map written as a
	 * JSON object of row keys to message lists.
	 */
	private OperationResult buildInitResult(Map<Integer, List<String>> contextErrorMap) {
		OperationResult initResult = new OperationResult();
		if (!contextErrorMap.isEmpty()) {
			initResult.setSuccess(false);
			initResult.setMessage(JSONObject.toJSONString(contextErrorMap));
		}
		return initResult;
	}

	/**
	 * 判断实体是否同时包含创建组织(createorg)和控制策略(ctrlstrategy)属性
	 *
	 * @param dt
	 * @return
	 */

	protected boolean isHasCtrlStrategy(BillEntityType dt) {
		return dt.getProperty( "createorg") != null && dt.getProperty("ctrlstrategy") != null;
	}

	/**
	 * Returns the caption of the combo item whose value equals the status enum's name, or the
	 * status value when no item matches; the property must be a BillStatusProp.
	 */
	protected Object getStatusCaption( BillEntityType dt, String billStatusKey, BillStatus status ) {
		BillStatusProp statusProp = (BillStatusProp) dt.getProperty(billStatusKey);
		for (ValueMapItem item : statusProp.getComboItems()) {
			if (status.name().equals(item.getValue())) {
				return item.getName();
			}
		}
		return status.getValue();
	}

	/**
	 * Keeps the order of the data list within each list; a row whose id lookup finds a record gets
	 * that id written into its map and goes to updates, all others to inserts.
	 */
	protected void classifyByKey(ApiSaveParam<P> param, List<Map<String, Object>> insertList,
								 List<Map<String, Object>> updateList) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(param.getFormId());
		for (Map<String, Object> dataMap : param.getDataList()) {
			Object id = queryId(entityType, dataMap, param.getKeyMap() );
			if (id == null) {
				insertList.add(dataMap);
			} else {
				dataMap.put("id", id);
				updateList.add(dataMap);
			}
		}
	}

	/**
	 * Tries the passed id first and then always runs the candidate-key query, so resolve can
	 * compare both results; the id-based match wins when both exist.
	 */
	private Object queryId(MainEntityType entityType, Map<String, Object> dataMap, Map<String, List<String>> keyMap) {
		DynamicProperty pkProperty = getProperty(entityType, "id");
		Object pkValue = null;
		Object pkId = null;
		try {
			Object sourceId = dataMap.get("id");
			pkValue = castSingleValue(pkProperty, "id", sourceId);
		} catch (Exception e) {
			// 传入的是一个转换不为ID的数据，则清除ID，尝试通过候选键进行查询
			log.warn( "id:" + dataMap.remove("id") + "，类型非法，将通过候选键找目标单ID。");
		}
		if (pkValue != null) {
			QFilter filter = new QFilter("id", "=", pkValue);
			Object id = innerGetPk(entityType.getName(), new QFilter[]{filter}, Collections.singletonList("id"), dataMap);
			if (id != null) {
				dataMap.put("_pkid_", id);
				pkId = id;
			}
		}

		// Unlike a bad id, missing candidate keys are a request error, which ends the whole
		// classification.
		if( ! keyMap.containsKey("$") ){
			throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST, String.format(ResManager.loadKDString("实体%s的候选键key不存在!", "AbstractSaveService_9", BOS_OPEN_SERVICE, new Object[0]), entityType.getName()), new Object[0]);
		}
		List<String> fields = keyMap.get("$");
		if (fields == null || fields.isEmpty()) {
			throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST, String.format(ResManager.loadKDString("实体%s的候选键字段不存在!", "AbstractSaveService_10", BOS_OPEN_SERVICE, new Object[0]), entityType.getName()), new Object[0]);
		}

		// One equality filter per key field, each value cast to the field's type; a dotted field
		// is read from the nested map, and a failed cast throws a bad-request error.
		QFilter[] filters = new QFilter[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			String field = fields.get(i);
			Object sourceBaseDataValue;
			if (field.indexOf('.') < 0) {
				sourceBaseDataValue = dataMap.get(field);
			} else {
				sourceBaseDataValue = getSourceBaseDataValue(dataMap, field);
			}
			Object v = castSingleValue(getProperty(entityType, field), field, sourceBaseDataValue);
			filters[i] = new QFilter(field, "=", v);
		}
		Object keyMapId = innerGetPk(entityType.getName(), filters, fields, dataMap);
		if (keyMapId != null) {
			dataMap.put("_keymapid_", keyMapId);
		}
		return pkId != null ? pkId: keyMapId;
	}


	/**
	 * Walks dotted paths through base-data references: for "org.number" it loads the referenced
	 * entity's metadata and returns its number property; a prefix that is not a base-data property
	 * is a bad request.
	 */
	public static DynamicProperty getProperty(EntityType entityType, String field) {
		int index = field.indexOf('.');
		if (index < 0) {
			return entityType.getProperty(field);
		} else {
			DynamicProperty property = entityType.getProperty(field.substring(0, index));
			if (property instanceof BasedataProp) {
				String name = ((BasedataProp) property).getComplexType().getName();
				MainEntityType type = EntityMetadataCache.getDataEntityType(name);
				return getProperty(type, field.substring(index + 1));
			} else {
				throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST, String
						.format(ResManager.loadKDString("只支持引用类型属性过滤, 不支持%1$s的属性%2$s作为过滤条件!", "AbstractSaveService_11", BOS_OPEN_SERVICE, new Object[0]),
								entityType.getName(), field.substring(0, index)), new Object[0]);
			}
		}
	}

	/**
	 * Converts a raw value to the type the query filter needs; null stays null, and any conversion
	 * failure becomes a bad-request OpenApiException.
	 */
	private static Object castSingleValue(DynamicProperty property, String field, Object oldValue) {
		Object s = null;
		try {
			if (oldValue == null) {
				return null;
			} else if (property instanceof MuliLangTextProp && oldValue instanceof Map) {
				return ((Map<?,?>) oldValue).get(Lang.get().name());
			} else if (property instanceof DateTimeProp) {
				return DataUtil.t(oldValue);
			} else if (property instanceof LongProp || property instanceof BigIntProp) {
				return DataUtil.l(oldValue);
			} else if (property instanceof IntegerProp) {
				return DataUtil.i(oldValue);
			} else if (property instanceof BooleanProp) {
				return DataUtil.x(oldValue);
			} else if (property instanceof VarcharProp && (s = DataUtil.s(oldValue)) != null) {
				return s;
			} else if (property instanceof BasedataProp) {
				// A base-data value becomes a Long when the referenced id is a LongProp, else a
				// string.
				return ((BasedataProp) property).getRefIdProp() instanceof LongProp ? Long.valueOf(DataUtil.l(oldValue)) : DataUtil.s(oldValue);
			} else {
				return !(property instanceof TextProp) ? oldValue : oldValue.toString();
			}
		} catch (Exception e) {
			throw new OpenApiException(e, ApiErrorCode.HTTP_BAD_REQUEST, String
					.format(ResManager.loadKDString("无法将属性%1$s的值%2$s转换为%3$s类型!", "AbstractSaveService_12", BOS_OPEN_SERVICE, new Object[0]), field, s,
							property.getClass()), new Object[0]);
		}
	}

	/**
	 * Queries id plus the key fields with the filters; the set drops the duplicate "id" when id is
	 * itself a key field.
	 */
	private static Object innerGetPk(String entity, QFilter[] filters, List<String> fields, Map<String, Object> data) {
		Set<String> requires = new HashSet<>();
		requires.add("id");
		requires.addAll(fields);
		List<DynamicObject> ids = QueryServiceHelper.query(entity, String.join(",", requires), filters);
		// When the only key is number and the row has one, the match must equal that number
		// exactly, so a non-empty result with no exact match still gives null.
		if (fields.size() == 1 && fields.contains("number")) {
			String number = DataUtil.s(data.get("number"));
			if (number != null) {
				return findIdByNumber(entity, ids, number);
			}
		}

		if (ids.isEmpty()) {
			return null;
		} else {
			// No rows give null, one row gives its id, and several rows go to handleMultiIds.
			return ids.size() == 1 ? ids.get(0).get("id") : handleMultiIds(entity, fields, ids);
		}
	}

	/**
	 * Rows that all share one id give that id, e.g. ids 5 and 5 give 5; distinct ids, e.g. 5 and
	 * 6, throw a duplicate-data error.
	 */
	private static Object handleMultiIds(String entity, List<String> fields, List<DynamicObject> ids) {
		Set<Object> set = ids.stream().map(it -> it.get("id")).collect(Collectors.toSet());
		if (set.size() > 1) {
			throw new OpenApiException(ApiErrorCode.Data_Duplicate, String
					.format(ResManager.loadKDString("实体 %1$s根据候选键%2$s查询到多条记录!", "AbstractSaveService_13", BOS_OPEN_SERVICE, new Object[0]), entity, String.join(",", fields)),
					new Object[0]);
		} else {
			return ids.get(0).get("id");
		}
	}

	/**
	 * Returns null when no row's number is exactly equal; two equal-number rows with different ids
	 * throw a duplicate error.
	 */
	private static Object findIdByNumber(String entity, List<DynamicObject> ids, String number) {
		Object id = null;

		for (DynamicObject obj : ids) {
			if (number.equals(DataUtil.s(obj.get("number")))) {
				if (id == null) {
					id = obj.get("id");
				} else if (!id.equals(obj.get("id"))) {
					throw new OpenApiException(ApiErrorCode.Data_Duplicate, String
							.format(ResManager.loadKDString("实体 %1$s存在多条记录的编码是（%2$s）!", "AbstractSaveService_14", BOS_OPEN_SERVICE, new Object[0]), entity, number),
							new Object[0]);
				}
			}
		}

		return id;
	}

	/**
	 * Runs only with forcedAudit and at least one success; the audit result replaces the save
	 * result, with the save errors appended, so setBillNo sees only audited ids and rows that pass
	 * the save but fail the audit end up failed.
	 */
	private OperationResult doAuditOp(OperationResult result, String formId) {
		if (isForcedaudit() && result.getSuccessPkIds().size() > 0) {
			Object[] ids = result.getSuccessPkIds().toArray();
			List<IOperateInfo> submitErrors = result.getAllErrorOrValidateInfo();

			result = OperationServiceHelper.executeOperate("audit", formId, ids, this.getOperateOption());
			result.getAllErrorOrValidateInfo().addAll(submitErrors);
		}
		return result;
	}

}
