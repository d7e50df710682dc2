/*
 * Holds app-wide mutable state in static fields: the chosen database, the user, and the command
 * history with its cursor.
 */
package session;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public static String selectedDatabase;
    public static String user;
    public static final int HISTORY_LIMIT = 100;
    public static final List<String> commandHistory = new ArrayList<>();
    public static int historyIndex = -1;
}
