/*
 * Drives SaveService end to end through DemoBills.save against an emptied demo_bill store. It
 * covers insert then update by the billno candidate key, the importType options, and an id that
 * contradicts its key. It also covers status control on bills in billstatus B or C, entry rows
 * matched by their own key, base data keys read from a nested map, and conversion failures per
 * bill. A failure shows as an item with billStatus false and a row message, except for an unknown
 * key field, which throws.
 */
package kd.bos.openapi.service.save.service;

import static kd.bos.openapi.service.DemoBills.only;
import static kd.bos.openapi.service.DemoBills.save;
import static kd.bos.openapi.service.DemoBills.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.service.DemoBills;

public class SaveServiceTest {

    @Before
    public void clear() {
        // Each test starts from an empty store, so bill numbers can repeat across tests.
        DemoBills.clear();
    }

    private static void assertRefused(ApiSaveItemData item, String message) {
        assertFalse(item.isBillStatus());
        // Only the row message of the first error is checked.
        String messages = item.getErrors().get(0).getRowMsg().toString();
        assertTrue(messages, messages.contains(message));
    }

    @Test
    public void insertsABillThenUpdatesItByItsBillNo() {
        ApiSaveResult inserted = save("'dataList':[{'billno':'B001','amount':100}]");
        ApiSaveItemData item = only(inserted);
        assertTrue(item.isBillStatus());
        assertEquals("B001", item.getNumber());
        // The item's keys echo the keyMap fields with their values from the request.
        assertEquals(Collections.singletonMap("billno", "B001"), item.getKeys());
        // The same billno finds the stored bill, so this save is an update that keeps the id, and
        // the amount is stored at scale 2.
        ApiSaveResult updated = save("'dataList':[{'billno':'B001','amount':120}]");
        assertEquals(1, updated.getUpdateItems().size());
        assertEquals(item.getId(), only(updated).getId());
        assertEquals(new BigDecimal("120.00"), stored("B001").get("amount"));
    }

    @Test
    public void importTypeNewRefusesAnExistingBillAndOverrideAnUnknownOne() {
        save("'dataList':[{'billno':'B001','amount':100}]");
        // importType new refuses a billno that already exists, and override refuses one that does
        // not exist. Nothing is stored for B009.
        assertRefused(only(save("'saveParam':{'option':[{'key':'importType','values':'new'}]},'dataList':[{'billno':'B001'}]")),
                "已存在,不能新增");
        assertRefused(only(save("'saveParam':{'option':[{'key':'importType','values':'override'}]},'dataList':[{'billno':'B009'}]")),
                "{billno=B009}未找到需要修改的数据");
        assertNull(stored("B009"));
    }

    @Test
    public void anIdThatDisagreesWithTheCandidateKeyIsRefused() {
        save("'dataList':[{'billno':'B001','amount':1},{'billno':'B002','amount':2}]");
        Object otherId = stored("B002").getPkValue();
        // The id belongs to B002 while billno B001 resolves to a different id. The save is
        // refused, and B002 keeps its amount of 2.00.
        assertRefused(only(save("'dataList':[{'id':" + otherId + ",'billno':'B001','amount':3}]")), "与通过候选键{billno=B001}获取id");
        assertEquals(new BigDecimal("2.00"), stored("B002").get("amount"));
    }

    @Test
    public void submittedAndAuditedBillsAreRefusedUnlessStatusControlIsRemoved() {
        // forcedSubmit under option leaves billstatus B, and forcedAudit under userOptions leaves
        // C. A plain update of either is refused until rmStatusControl is set.
        save("'saveParam':{'option':[{'key':'forcedSubmit','values':'submit'}]},'dataList':[{'billno':'B004'}]");
        assertEquals("B", stored("B004").get("billstatus"));
        assertRefused(only(save("'dataList':[{'billno':'B004','amount':1}]")), "已提交状态下的单据不允许修改");
        save("'saveParam':{'userOptions':[{'key':'forcedAudit','values':'true'}]},'dataList':[{'billno':'B003'}]");
        assertEquals("C", stored("B003").get("billstatus"));
        assertRefused(only(save("'dataList':[{'billno':'B003','amount':1}]")), "已审核状态下的单据不允许修改");
        assertTrue(only(save("'saveParam':{'userOptions':[{'key':'rmStatusControl','values':'true'}]},'dataList':[{'billno':'B003','amount':1}]")).isBillStatus());
        assertEquals(new BigDecimal("1.00"), stored("B003").get("amount"));
    }

    @Test
    public void anEntryRowNamedByItsCandidateKeyIsUpdatedNotAdded() {
        save("'dataList':[{'billno':'B002','entryentity':[{'material':'M1','qty':1},{'material':'M2','qty':4}]}]");
        Object rowId = stored("B002").getDynamicObjectCollection("entryentity").get(1).getPkValue();
        // With material as the entry key, row M2 is matched and updated in place. There are still
        // two rows, the row keeps the same pk and qty becomes 9.00, and M1, which the request does
        // not name, stays.
        save("'keyMap':{'$':['billno'],'entryentity':['material']},'dataList':[{'billno':'B002','entryentity':[{'material':'M2','qty':9}]}]");
        DynamicObjectCollection rows = stored("B002").getDynamicObjectCollection("entryentity");
        assertEquals(2, rows.size());
        DynamicObject row = rows.get(1);
        assertEquals(rowId, row.getPkValue());
        assertEquals(new BigDecimal("9.00"), row.get("qty"));
    }

    @Test
    public void aBaseDataCandidateKeyIsReadFromTheRequestsMap() {
        // Registers both entities in EntityMetadataCache for this test. The anonymous BasedataProp
        // gives the customer type as its complex type and no ref-id property.
        MainEntityType customer = new MainEntityType("demo_customer",
                Arrays.asList(new LongProp("id"), new TextProp("number"), new MuliLangTextProp("name")));
        EntityMetadataCache.register(customer);
        EntityMetadataCache.register(new BillEntityType("demo_order", Arrays.asList(new LongProp("id"),
                new BasedataProp("customer", Map.class) {
                    @Override
                    public DynamicObjectType getComplexType() {
                        return customer;
                    }

                    @Override
                    public IDataEntityProperty getRefIdProp() {
                        return null;
                    }
                }), null, null));
        // %s is filled with the key field, and the request gives the customer only as a nested
        // multilingual name map.
        String order = "'formId':'demo_order','keyMap':{'$':['%s']},'dataList':[{'customer':{'name':{'zh_CN':'Ann'}}}]";
        assertTrue(only(save(String.format(order, "customer.name"))).isBillStatus());
        // customer.number is absent from the request, so the key is recorded with an empty string
        // as its value.
        assertEquals(Collections.singletonMap("customer.number", ""), only(save(String.format(order, "customer.number"))).getKeys());
        // client is not a field of demo_order, so the save throws HTTP_BAD_REQUEST instead of
        // returning a failed item.
        OpenApiException unknown = assertThrows(OpenApiException.class, () -> save(String.format(order, "client.number")));
        assertEquals(ApiErrorCode.HTTP_BAD_REQUEST, unknown.getErrorCode());
    }

    @Test
    public void aValueThatCannotBeConvertedFailsOnlyItsBill() {
        // 'abc' cannot become B005's amount, and material 5 fails B007's entry row. Each bill
        // fails on its own while B006 at index 1 saves, and all three still appear as insert
        // items.
        ApiSaveResult result = save("'dataList':[{'billno':'B005','amount':'abc'},{'billno':'B006','amount':60},{'billno':'B007','entryentity':[{'material':5}]}]");
        for (ApiSaveItemData item : result.getInsertItems()) {
            // billStatus must be true exactly for the bill at index 1.
            assertEquals(item.getKeys().toString(), item.getBillIndex() == 1, item.isBillStatus());
        }
        assertEquals(3, result.getInsertItems().size());
        assertNull(stored("B005"));
        assertEquals(new BigDecimal("60.00"), stored("B006").get("amount"));
    }
}
