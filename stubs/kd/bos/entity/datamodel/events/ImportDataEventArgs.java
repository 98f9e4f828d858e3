// Stand-in for the host platform: the event after a bill's values are imported; no plugin cancels here.
package kd.bos.entity.datamodel.events;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.BasedataItem;

public class ImportDataEventArgs {

    public ImportDataEventArgs(Object model, Map<String, Object> sourceData, Map<BasedataItem, Object> basePKs,
            Map<String, Object> options) {
    }

    public boolean isCancel() {
        return false;
    }

    public Map<Integer, List<String>> getCancelMessages() {
        return Collections.emptyMap();
    }
}
