// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.QtyProp;

/** A form's values: false for boolean fields, 0 for qty fields, null for the rest. */
public class DataModel implements IDataModel {
    private final Map<String, Object> values = new HashMap<>();

    public DataModel(MainEntityType type) {
        for (FieldProp prop : type.getProperties()) {
            values.put(prop.getName(), prop instanceof BooleanProp ? Boolean.FALSE
                    : prop instanceof QtyProp ? BigDecimal.ZERO : null);
        }
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        values.put(key, value);
    }
}
