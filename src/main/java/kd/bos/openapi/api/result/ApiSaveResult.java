package kd.bos.openapi.api.result;

import java.util.List;

/**
 * What a save call returns: one item per new bill and one per changed bill.
 */
public class ApiSaveResult {

    private final List<ApiSaveItemData> insertItems;

    private final List<ApiSaveItemData> updateItems;

    /**
     * Private so that instances come from of(). Both lists are kept as given, with no copy and no
     * null check.
     */
    private ApiSaveResult(List<ApiSaveItemData> insertItems, List<ApiSaveItemData> updateItems) {
        this.insertItems = insertItems;
        this.updateItems = updateItems;
    }

    public static ApiSaveResult of(List<ApiSaveItemData> insertItems, List<ApiSaveItemData> updateItems) {
        return new ApiSaveResult(insertItems, updateItems);
    }

    public List<ApiSaveItemData> getInsertItems() {
        return insertItems;
    }

    public List<ApiSaveItemData> getUpdateItems() {
        return updateItems;
    }
}
