// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text) {
        sql.append(text);
        return this;
    }

    public SqlBuilder appendIn(String column, List<?> values) {
        sql.append(' ').append(column).append(" IN (")
                .append(String.join(",", Collections.nCopies(values.size(), "?"))).append(')');
        params.addAll(values);
        return this;
    }

    String getSql() {
        return sql.toString();
    }

    Object[] getParams() {
        return params.toArray();
    }
}
