/*
 * Holds a query call's inputs as a plain bean; the host fills it from the request's param object
 * with fastjson and hands it to QueryApiUtil.query.
 */
package kd.bos.openapi.api.params;

/**
 * A query API call: the entity, its selected fields, the order and the page (counted from 1).
 */
public class ApiQueyParam {

    private String formId;

    /**
     * Comma-separated field paths, using dotted paths such as entryentity.qty for entry fields.
     */
    private String querySelect;

    private String orderBys;

    /**
     * pageNo and pageSize are ints, so a param that omits them leaves them at 0.
     */
    private int pageNo;

    private int pageSize;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getQuerySelect() {
        return querySelect;
    }

    public void setQuerySelect(String querySelect) {
        this.querySelect = querySelect;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
