// Stand-in for the host platform: how a form is shown; for web APIs, a view over the form entity's bill model.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.entity.datamodel.IDataModel;

public class FormShowParameter {

    private final String formId;

    private FormShowParameter(String formId) {
        this.formId = formId;
    }

    public static FormShowParameter createFormShowParameter(Map<String, Object> parameters) {
        return new FormShowParameter((String) parameters.get("formId"));
    }

    public IFormView createViewForWebApi() {
        return new IFormView() {

            private IDataModel model;

            @Override
            public void initialize(FormShowParameter parameter) {
                model = new BillModel(EntityMetadataCache.getDataEntityType(parameter.formId));
            }

            @Override
            public IDataModel getModel() {
                return model;
            }
        };
    }
}
