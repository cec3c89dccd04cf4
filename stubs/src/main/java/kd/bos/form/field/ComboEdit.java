// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit {
    private List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    /** Host part: the options shown. */
    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
