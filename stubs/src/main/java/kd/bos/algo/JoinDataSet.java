// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Inner join of two data sets on equal values of every on() pair. */
public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final List<String[]> keys = new ArrayList<>();
    private String[] fields;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    public DataSet finish() {
        List<Row> rightRows = new ArrayList<>();
        right.forEach(rightRows::add);
        List<Row> rows = new ArrayList<>();
        for (Row l : left) {
            for (Row r : rightRows) {
                if (keys.stream().allMatch(k -> Objects.equals(l.get(k[0]), r.get(k[1])))) {
                    Map<String, Object> values = new HashMap<>();
                    for (String field : fields) {
                        values.put(field, l.values.containsKey(field) ? l.get(field) : r.get(field));
                    }
                    rows.add(new Row(values));
                }
            }
        }
        return new DataSet(rows);
    }
}
