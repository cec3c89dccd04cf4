// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    IDataModel getModel();

    Object getControl(String key);

    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String msg);

    void showSuccessNotification(String msg);

    void setVisible(Boolean visible, String... keys);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void sendFormAction(IFormView view);

    void close();
}
