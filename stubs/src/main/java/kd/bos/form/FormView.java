// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.field.ComboEdit;

/**
 * A form with its model built from the form's metadata file. It keeps, for the host part to read,
 * the forms it was asked to show, its notifications, visibility per key, control metadata
 * updates and whether it was closed.
 */
public class FormView implements IFormView {
    private final FormShowParameter showParameter;
    private final IFormView parentView;
    private final DataModel model;
    private final Map<String, ComboEdit> controls = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> successTips = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private boolean closed;

    public FormView(FormShowParameter showParameter, IFormView parentView) {
        this.showParameter = showParameter;
        this.parentView = parentView;
        MainEntityType type = EntityMetadataCache.getDataEntityType(showParameter.getFormId());
        this.model = new DataModel(type);
        for (FieldProp prop : type.getProperties()) {
            if (prop instanceof ComboProp) {
                controls.put(prop.getName(), new ComboEdit());
            }
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public Object getControl(String key) {
        return controls.get(key);
    }

    /**
     * Only the page cache is served; any other service type gives null.
     */
    @Override
    public <T> T getService(Class<T> type) {
        return type.isInstance(pageCache) ? type.cast(pageCache) : null;
    }

    /**
     * The parameter is only recorded for the host part to read through getShownForms. No form is
     * opened and no view is built for it, unlike the platform, which shows the form on the client.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String msg) {
        tips.add(msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        successTips.add(msg);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    /**
     * The body is empty, so nothing is sent, whereas the platform sends the given view's pending
     * actions to the client.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void close() {
        closed = true;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getSuccessTips() {
        return successTips;
    }

    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public boolean isClosed() {
        return closed;
    }
}
