// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    @JsonProperty("items")
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
