// Stand-in for the host platform: the event before a bill's values are imported; no plugin cancels here.
package kd.bos.entity.datamodel.events;

import java.util.Map;

import kd.bos.entity.datamodel.BasedataItem;

public class BeforeImportDataEventArgs extends ImportDataEventArgs {

    public BeforeImportDataEventArgs(Object model, Map<String, Object> sourceData, Map<BasedataItem, Object> basePKs,
            Map<String, Object> options) {
        super(model, sourceData, basePKs, options);
    }

    public boolean isCheckImportable() {
        return true;
    }

    public boolean isFireAfterImportData() {
        return true;
    }
}
