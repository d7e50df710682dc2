/*
 * Runs Table against a fresh PostgreSQL database per test, made by FxTest.newDatabase, and checks
 * the results with direct JDBC queries on the server's catalogs. createTable and ExpertSQL return
 * null on success and the server's message on a database error, while ExpertSQL throws
 * IllegalArgumentException for statements it refuses.
 */
package services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import models.CreateTableModel;
import support.FxTest;

class TableTest extends FxTest {

    private final Table table = new Table();

    /**
     * Fixes the two flags after primaryKey at false and true, so each test varies only the name,
     * type, parameter, key flag, default and the two constraint texts.
     */
    private static CreateTableModel column(String name, String type, String parameter, boolean primaryKey,
                                           String defaultValue, String constraint1, String constraint2) {
        return new CreateTableModel(name, type, parameter, primaryKey, false, true, defaultValue, constraint1, constraint2);
    }

    @Test
    void createTableQuotesNamesKeysSeveralColumnsAndAppendsDefaultsAndConstraints() throws Exception {
        String database = newDatabase();
        // Both columns are keys, so one composite PRIMARY KEY ("Region", no) is expected; the
        // first CHECK comes from the first column and the second from the second.
        assertNull(table.createTable(database, "Shop", List.of(
                column("Region", "CHAR", "2", true, "'DE'", "CHECK (\"Region\" <> 'XX')", ""),
                column("no", "INTEGER", "", true, "", "", "CHECK (no > 0)"))));

        try (Connection conn = connect(database)) {
            // Ordering by contype puts CHECK (c) before PRIMARY KEY (p) before UNIQUE (u), which
            // fixes the order of the expected string; the server quotes the mixed-case "Region"
            // but not no.
            ResultSet key = conn.createStatement().executeQuery(
                    "SELECT pg_get_constraintdef(oid) FROM pg_constraint WHERE conrelid = '\"Shop\"'::regclass ORDER BY contype, conname");
            StringBuilder definitions = new StringBuilder();
            while (key.next()) definitions.append(key.getString(1)).append("; ");
            assertEquals("CHECK ((\"Region\" <> 'XX'::bpchar)); CHECK ((no > 0)); PRIMARY KEY (\"Region\", no); "
                    + "UNIQUE (\"Region\"); UNIQUE (no); ", definitions.toString());
            ResultSet defaults = conn.createStatement().executeQuery(
                    "SELECT column_default FROM information_schema.columns WHERE table_name = 'Shop' ORDER BY ordinal_position");
            // Only the first column's default is read; CHAR makes 'DE' come back as 'DE'::bpchar.
            defaults.next();
            assertEquals("'DE'::bpchar", defaults.getString(1));
        }
        assertEquals(List.of("Shop"), table.listTables(database));
    }

    @Test
    void createTableReturnsTheServersMessage() throws Exception {
        String database = newDatabase();
        // 'text' is not a valid integer default, so the server rejects the statement and
        // createTable returns its message; listTables then confirms that no table was left behind.
        String error = table.createTable(database, "t", List.of(column("a", "INTEGER", "", false, "'text'", "", "")));
        assertTrue(error.contains("invalid input syntax for type integer"), error);
        assertEquals(List.of(), table.listTables(database));
    }

    @Test
    void expertSqlRunsAndRefusesSemicolonsAndDestructiveCommands() throws Exception {
        String database = newDatabase();
        assertNull(table.ExpertSQL(database,
                "CREATE TABLE parent (id INT PRIMARY KEY)"));
        assertNull(table.ExpertSQL(database,
                "create table child (id INT REFERENCES parent(id) ON DELETE CASCADE)"));
        assertTrue(table.ExpertSQL(database, "CREATE TABLE parent (id INT)").contains("already exists"));

        // The first statement is refused for its trailing semicolon, and the rest for DROP, DELETE
        // and TRUNCATE regardless of case or a leading space.
        for (String refused : List.of("CREATE TABLE x (id INT);", "DROP TABLE child", " delete FROM parent", "Truncate parent")) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> table.ExpertSQL(database, refused));
            assertTrue(e.getMessage().contains(refused.endsWith(";") ? "semicolon" : "not allowed"), e.getMessage());
        }
        assertEquals(List.of("child", "parent"), table.listTables(database));
    }
}
