// Stand-in for the host platform: a form's view, holding its data model.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    void initialize(FormShowParameter parameter);

    IDataModel getModel();
}
