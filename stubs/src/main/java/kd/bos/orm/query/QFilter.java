// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A condition rendered to SQL with parameters; field "id" is column fid, any other field f + name. */
public class QFilter {
    private String sql;
    private final List<Object> params = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        String column = "id".equals(property) ? "fid" : "f" + property;
        if ("in".equals(cp)) {
            Collection<?> values = (Collection<?>) value;
            sql = column + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
            params.addAll(values);
        } else {
            sql = column + " " + cp + " ?";
            params.add(value);
        }
    }

    private QFilter(String sql) {
        this.sql = sql;
    }

    public static QFilter emptyOrNotExists(String property) {
        return new QFilter("(f" + property + " is null or f" + property + " = 0)");
    }

    public QFilter and(String property, String cp, Object value) {
        return join("and", new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        return join("or", other);
    }

    private QFilter join(String op, QFilter other) {
        sql = "(" + sql + " " + op + " " + other.sql + ")";
        params.addAll(other.params);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParams() {
        return params;
    }
}
