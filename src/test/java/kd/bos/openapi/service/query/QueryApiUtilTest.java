/*
 * Saves three demo_bill bills once for the class, out of billno order and with entry rows only on
 * B002. It then queries them through QueryApiUtil.query, two per page, ordered by billno. The
 * checks cover page contents, the text form of decimals, entry rows loaded with their bill, paging
 * past the end, filters, and a select that leaves fields out.
 */
package kd.bos.openapi.service.query;

import static kd.bos.openapi.service.DemoBills.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.api.params.ApiQueyParam;
import kd.bos.openapi.service.DemoBills;
import kd.bos.orm.query.QFilter;

public class QueryApiUtilTest {

    @BeforeClass
    public static void saveThreeBills() {
        // Clearing first keeps bills saved by other test classes in the same store from shifting
        // the pages.
        DemoBills.clear();
        save("'dataList':[{'billno':'B003','amount':3},{'billno':'B001','amount':1},"
                + "{'billno':'B002','amount':2,'entryentity':[{'material':'M1','qty':1},{'material':'M2','qty':4}]}]");
    }

    private static List<DynamicObject> query(String select, int pageNo, QFilter filter) {
        // With pageSize 2 and orderBys billno, page 1 is B001,B002 and page 2 is B003.
        ApiQueyParam param = JSON.parseObject("{'formId':'demo_bill','orderBys':'billno','pageSize':2}", ApiQueyParam.class);
        param.setQuerySelect(select);
        param.setPageNo(pageNo);
        return QueryApiUtil.query(param, filter);
    }

    private static String billNos(List<DynamicObject> bills) {
        return bills.stream().map(it -> it.getString("billno")).collect(Collectors.joining(","));
    }

    @Test
    public void queriesAPageOfSavedBillsWithTheirEntryRows() {
        List<DynamicObject> bills = query("billno,amount,entryentity.qty", 1, null);
        assertEquals("B001,B002", billNos(bills));
        // Decimal fields come back at scale 2, so an amount of 1 reads as 1.00.
        assertEquals("1.00", bills.get(0).getString("amount"));
        assertTrue(bills.get(0).getDynamicObjectCollection("entryentity").isEmpty());
        List<Object> qty = bills.get(1).getDynamicObjectCollection("entryentity").stream().map(it -> it.getString("qty")).collect(Collectors.toList());
        assertEquals("[1.00, 4.00]", qty.toString());
    }

    @Test
    public void pagesFiltersAndTheSelectLimitWhatComesBack() {
        assertEquals("B003", billNos(query("billno,amount,entryentity.qty", 2, null)));
        // Page 3 starts past the three bills and gives an empty list, not an error.
        assertEquals("", billNos(query("billno", 3, null)));
        assertEquals("B003", billNos(query("billno", 1, new QFilter("amount", "=", 3))));
        assertEquals("", billNos(query("billno", 1, new QFilter("billno", "=", "B404"))));
        // Index 1 is B002, the only bill with entry rows. Its empty collection shows that a select
        // without entryentity fields loads no rows, and amount, which is left out of the select,
        // is null.
        DynamicObject onlyNumber = query("billno", 1, null).get(1);
        assertNull(onlyNumber.get("amount"));
        assertTrue(onlyNumber.getDynamicObjectCollection("entryentity").isEmpty());
    }
}
