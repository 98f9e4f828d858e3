// Stand-in for the host platform: hands a model's import events to the form's plugins; no form plugins run here.
package kd.bos.entity.datamodel.events;

public interface ModelEventProxy {

    void fireInitImportData(InitImportDataEventArgs args);

    void fireBeforeImportData(BeforeImportDataEventArgs args);

    void fireAfterImportData(ImportDataEventArgs args);
}
