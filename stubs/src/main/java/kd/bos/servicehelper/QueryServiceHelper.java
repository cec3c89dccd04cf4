// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

/** Queries table "t_" + entity; field "id" is column fid, any other field f + name, "x as y" keeps y. */
public class QueryServiceHelper {
    /**
     * orderBys is ignored here, so rows come in the database's order, while the platform sorts
     * them by it.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        StringJoiner columns = new StringJoiner(",");
        for (String field : selectFields.split(",")) {
            String[] nameAlias = field.trim().split("\\s+as\\s+");
            String name = nameAlias[0];
            columns.add(("id".equals(name) ? "fid" : "f" + name) + " as " + nameAlias[nameAlias.length - 1]);
        }
        StringJoiner where = new StringJoiner(" and ", " where ", "").setEmptyValue("");
        List<Object> params = new ArrayList<>();
        for (QFilter filter : filters) {
            where.add(filter.getSql());
            params.addAll(filter.getParams());
        }
        return DB.queryDataSet(algoKey, new DBRoute(entityName), "select " + columns + " from t_" + entityName + where, params.toArray());
    }
}
