// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.algo;

import java.util.Map;
import java.util.TreeMap;

/** One row; column names are matched without regard to case. */
public class Row {
    final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Row(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Long getLong(String field) {
        Object value = values.get(field);
        return value == null ? null : ((Number) value).longValue();
    }
}
