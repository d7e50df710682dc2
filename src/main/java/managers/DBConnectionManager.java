package managers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Holds the one set of connection settings of the program and opens connections with them.
 * A null database means the server's maintenance database, postgres.
 */
public class DBConnectionManager {

    /**
     * Shared by the whole program; all null until setCredentials.
     */
    private static String host;
    private static String port;
    private static String user;
    private static String password;

    public static void setCredentials(String host, String port, String user, String password) {
        DBConnectionManager.host = host;
        DBConnectionManager.port = port;
        DBConnectionManager.user = user;
        DBConnectionManager.password = password;
    }

    public static String getHost() { return host; }
    public static String getPort() { return port; }
    public static String getUser() { return user; }

    /**
     * True once a host has been set; the other settings are not checked.
     */
    public static boolean isConfigured() {
        return host != null;
    }

    /**
     * Opens one connection and closes it again. The port is parsed as a number, so an unparsable
     * port fails with a NumberFormatException rather than an SQLException.
     */
    public static void testConnection(String host, String port, String user, String password, String database) throws SQLException {
        // Opened only to prove the settings work, then closed at once.
        connect(host, port, user, password, database).close();
    }

    public static Connection getConnection(String database) throws SQLException {
        return connect(host, port, user, password, database);
    }

    private static Connection connect(String host, String port, String user, String password, String database) throws SQLException {
        String url = "jdbc:postgresql://" + host + ":" + Integer.parseInt(port) + "/"
                + URLEncoder.encode(database == null ? "postgres" : database, StandardCharsets.UTF_8);
        return DriverManager.getConnection(url, user, password);
    }
}
