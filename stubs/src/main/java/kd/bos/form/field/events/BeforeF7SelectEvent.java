// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

/** Raised before an F7 opens its list. */
public class BeforeF7SelectEvent {
    private final ListShowParameter formShowParameter;

    public BeforeF7SelectEvent(ListShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
