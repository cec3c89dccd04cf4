// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * Runs SQL on H2 through JDBC. The URL comes from the system property bos.db.url, by default an
 * in-memory database that lives for the JVM. The project's db/schema.sql runs on first use.
 */
public class DB {
    private static boolean schemaReady;

    private static synchronized Connection connect() throws SQLException {
        Connection con = DriverManager.getConnection(
                System.getProperty("bos.db.url", "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1"));
        if (!schemaReady) {
            try (InputStream in = DB.class.getResourceAsStream("/db/schema.sql");
                 Statement st = con.createStatement()) {
                for (String sql : new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().split(";")) {
                    if (!sql.trim().isEmpty()) {
                        st.execute(sql);
                    }
                }
            } catch (IOException e) {
                throw new SQLException(e);
            }
            schemaReady = true;
        }
        return con;
    }

    /** The one dialect form the project uses that H2 lacks: "select top n,m ..." is run with limit n offset m. */
    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        String h2Sql = sql.replaceFirst("(?is)^\\s*select\\s+top\\s+(\\d+)\\s*,\\s*(\\d+)\\s+(.*)$", "select $3 limit $1 offset $2");
        PreparedStatement ps = con.prepareStatement(h2Sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    /**
     * The algo key and the route are ignored, unlike the platform, where the route picks the
     * database. Each call opens and closes its own auto-commit connection and reads every row into
     * memory before returning, so no call here joins a transaction begun through TX.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params);
             ResultSet rs = ps.executeQuery()) {
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    values.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                }
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void execute(DBRoute route, String sql) {
        execute(route, sql, new Object[0]);
    }

    public static void execute(DBRoute route, SqlBuilder sql) {
        execute(route, sql.getSql(), sql.getParams());
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, new Object[0])) {
            for (Object[] param : params) {
                for (int i = 0; i < param.length; i++) {
                    ps.setObject(i + 1, param[i]);
                }
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
