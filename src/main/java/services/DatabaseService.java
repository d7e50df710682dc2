package services;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import managers.DBConnectionManager;

import models.QueryExecution;
import models.QueryModel;

import utils.Formatter;
import utils.Normalizer;

/**
 * Server-wide work over DBConnectionManager's stored settings: the databases, creating one, and
 * running the QueryTool's SQL and imports on one database.
 */
public class DatabaseService {

    /** The QueryTool leaves structural commands and user management to the SuperUser area. */
    private static final String QUERY_TOOL_REFUSED =
            "DELETE|DROP|TRUNCATE|GRANT|REVOKE|(?:CREATE|ALTER)\\s+(?:USER|ROLE)";

    /**
     * The databases that can be connected to, templates left out, sorted by name.
     */
    public List<String> listDatabases() throws SQLException {
        // Read from the maintenance database, since no user database is known yet.
        List<String> databases = new ArrayList<>();
        try (Connection conn = DBConnectionManager.getConnection(null);
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(
                     "SELECT datname FROM pg_database WHERE datallowconn AND NOT datistemplate ORDER BY datname")) {
            while (rs.next()) databases.add(rs.getString(1));
        }
        return databases;
    }

    /**
     * @return false when a database of that name exists, true once it has been created
     */
    public boolean createDatabase(String name) throws SQLException {
        // The existence check comes first, so an existing name returns false instead of a server
        // error. The name is compared exactly, case included.
        try (Connection conn = DBConnectionManager.getConnection(null);
             PreparedStatement exists = conn.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?")) {
            exists.setString(1, name);
            try (ResultSet rs = exists.executeQuery()) {
                if (rs.next()) return false;
            }
            try (Statement stmt = conn.createStatement()) {
                // CREATE DATABASE takes no bind parameter, so the name goes in as a quoted
                // identifier.
                stmt.execute("CREATE DATABASE " + Table.quote(name));
            }
            return true;
        }
    }

    /**
     * Runs one QueryTool command. Refused commands throw an IllegalArgumentException that says why.
     */
    public QueryExecution executeQuery(String database, String sql) throws SQLException {
        // Checked before connecting, so refused SQL never opens a connection. Example: "create
        // role x" is refused; "CREATE TABLE t (a int)" runs.
        Table.refuse(sql, QUERY_TOOL_REFUSED);
        try (Connection conn = DBConnectionManager.getConnection(database);
             Statement stmt = conn.createStatement()) {
            // False means the first result is an update count; only that first result is read.
            if (!stmt.execute(sql)) {
                return new QueryExecution(false, null, stmt.getUpdateCount());
            }
            try (ResultSet rs = stmt.getResultSet()) {
                ResultSetMetaData meta = rs.getMetaData();
                List<String> columns = new ArrayList<>();
                // Labels, so column aliases become the column names; JDBC columns count from 1.
                for (int i = 1; i <= meta.getColumnCount(); i++) columns.add(meta.getColumnLabel(i));

                List<Map<String, Object>> rows = new ArrayList<>();
                while (rs.next()) {
                    // LinkedHashMap keeps the row's values in column order.
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= columns.size(); i++) {
                        row.put(columns.get(i - 1), Normalizer.normalize(rs.getObject(i)));
                    }
                    rows.add(row);
                }
                // -1 as the update count marks a result set.
                return new QueryExecution(true, new QueryModel(columns, rows), -1);
            }
        }
    }

    /**
     * Inserts every row into the table, the columns named as in the data. Values go as untyped
     * text parameters, so the server converts each to its column's type.
     *
     * @return the number of rows inserted
     */
    public int importRows(String database, String tableName, QueryModel data) throws SQLException {
        List<String> columns = data.getColumns();
        // Example: table People with columns Name and Age gives INSERT INTO "People" ("Name",
        // "Age") VALUES (?, ?).
        String sql = "INSERT INTO " + Table.quote(tableName) + " ("
                + String.join(", ", columns.stream().map(Table::quote).toList()) + ") VALUES ("
                + String.join(", ", columns.stream().map(_ -> "?").toList()) + ")";

        try (Connection conn = DBConnectionManager.getConnection(database);
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (Map<String, Object> row : data.getRows()) {
                for (int i = 0; i < columns.size(); i++) {
                    Object value = row.get(columns.get(i));
                    // Formatted first, so a cell value 3.0 is sent as "3" and a midnight date-time
                    // as just its date. Null stays SQL NULL.
                    stmt.setObject(i + 1, value == null ? null : Formatter.format(value, columns.get(i)), Types.OTHER);
                }
                stmt.addBatch();
            }
            // All rows go in one batch; the count is the length of the batch result.
            return stmt.executeBatch().length;
        }
    }
}
