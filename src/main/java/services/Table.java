package services;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import managers.DBConnectionManager;

import models.CreateTableModel;

/**
 * Table work on one database: the types offered, building and running CREATE TABLE, expert SQL,
 * and the list of existing tables.
 */
public class Table {

    /**
     * The types the column editor offers.
     */
    public static final List<String> POSTGRES_TYPES = List.of(
            "SERIAL", "BIGSERIAL", "SMALLINT", "INTEGER", "BIGINT", "NUMERIC", "DECIMAL", "REAL",
            "DOUBLE PRECISION", "BOOLEAN", "CHAR", "VARCHAR", "TEXT", "DATE", "TIME", "TIMESTAMP",
            "TIMESTAMPTZ", "INTERVAL", "UUID", "JSON", "JSONB", "BYTEA");

    /**
     * These take a parameter in brackets, e.g. NUMERIC(10,2).
     */
    private static final Set<String> PARAMETER_TYPES = Set.of("VARCHAR", "CHAR", "NUMERIC", "DECIMAL");

    public static boolean needsParameter(String type) {
        return PARAMETER_TYPES.contains(type);
    }

    /**
     * Builds CREATE TABLE from the columns as they stand and runs it. Names are quoted as given;
     * default values and constraints are appended as the user wrote them.
     *
     * @return null on success, else the server's message
     */
    public String createTable(String database, String tableName, List<CreateTableModel> columns) {
        // Example: id SERIAL marked primary and name VARCHAR(50) marked not null give CREATE TABLE
        // "t" ("id" SERIAL, "name" VARCHAR(50) NOT NULL, PRIMARY KEY ("id")). Several marked
        // columns make one composite key.
        List<String> definitions = new ArrayList<>();
        List<String> primaryKeys = new ArrayList<>();

        for (CreateTableModel column : columns) {
            StringBuilder definition = new StringBuilder(quote(column.getColumnName()))
                    .append(' ').append(column.fullTypeProperty().get());
            if (column.notNullProperty().get()) definition.append(" NOT NULL");
            if (column.uniqueProperty().get()) definition.append(" UNIQUE");
            // Blank values add nothing; others are trimmed.
            append(definition, "DEFAULT ", column.defaultValueProperty().get());
            append(definition, "", column.constraint1Property().get());
            append(definition, "", column.constraint2Property().get());
            definitions.add(definition.toString());

            if (column.primaryKeyProperty().get()) primaryKeys.add(quote(column.getColumnName()));
        }
        if (!primaryKeys.isEmpty()) {
            definitions.add("PRIMARY KEY (" + String.join(", ", primaryKeys) + ")");
        }
        return run(database, "CREATE TABLE " + quote(tableName) + " (" + String.join(", ", definitions) + ")");
    }

    /**
     * Runs the user's SQL as given. SQL with a semicolon and DROP, DELETE and TRUNCATE commands
     * are refused with an IllegalArgumentException.
     *
     * @return null when it ran, else the server's message
     */
    public String ExpertSQL(String database, String sql) {
        // A refusal throws instead of returning a message, and happens before any connection.
        refuse(sql, "DROP|DELETE|TRUNCATE");
        return run(database, sql);
    }

    public List<String> listTables(String database) throws SQLException {
        List<String> tables = new ArrayList<>();
        try (Connection conn = DBConnectionManager.getConnection(database);
             PreparedStatement stmt = conn.prepareStatement(
                     "SELECT tablename FROM pg_tables WHERE schemaname = ? ORDER BY tablename")) {
            // Only tables in the public schema are listed.
            stmt.setString(1, "public");
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) tables.add(rs.getString(1));
            }
        }
        return tables;
    }

    /**
     * Refuses SQL that holds a semicolon, or whose command is one of the given ones (a regular
     * expression of keywords, matched at the start of the SQL, in any case).
     */
    static void refuse(String sql, String commands) {
        // Any semicolon is refused, even one inside a quoted string.
        if (sql.contains(";")) {
            throw new IllegalArgumentException("Commands must be written without a semicolon");
        }
        // \b keeps longer words apart: "DROPPED" passes, " drop table x" is refused as DROP. For
        // multi-word commands the matched text is quoted back as written, only uppercased.
        Matcher matcher = Pattern.compile("^\\s*(" + commands + ")\\b", Pattern.CASE_INSENSITIVE).matcher(sql);
        if (matcher.find()) {
            throw new IllegalArgumentException(matcher.group(1).toUpperCase() + " is not allowed here, use the SuperUser area");
        }
    }

    static String quote(String identifier) {
        // Example: my"tab becomes "my""tab".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static void append(StringBuilder definition, String prefix, String value) {
        if (value != null && !value.isBlank()) definition.append(' ').append(prefix).append(value.trim());
    }

    /**
     * Server errors come back as the message, not as an exception.
     */
    private static String run(String database, String sql) {
        try (Connection conn = DBConnectionManager.getConnection(database);
             Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }
}
