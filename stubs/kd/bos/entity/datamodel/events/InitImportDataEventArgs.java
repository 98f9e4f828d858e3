// Stand-in for the host platform: the event before a save call's bills are imported; no plugin cancels here.
package kd.bos.entity.datamodel.events;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InitImportDataEventArgs {

    public InitImportDataEventArgs(Object model, List<Map<String, Object>> sourceDatas, Map<String, Object> options,
            List<String> dataConvertOrder) {
    }

    public Map<String, List<String>> getCancelMessage(int billIndex) {
        return Collections.emptyMap();
    }
}
