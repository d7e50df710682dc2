/*
 * Tests the SuperUser console popup. A confirmation guards opening it, and commands typed into its
 * input run on Ctrl+Enter with their outcome appended as a console line. Up and Down walk the
 * command history, kept in Session. open() sets Session.selectedDatabase, fires the dashboard
 * button and accepts the warning with Ok. run(), console() and last() read the console, where each
 * entry's first child is a Text.
 */
package popups.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

import popups.views.SuperUserPopup;
import session.Session;
import support.FxTest;
import views.MainView;

class SuperUserTest extends FxTest {

    private static SuperUserPopup open(String database) {
        Session.selectedDatabase = database;
        showApp();
        fx(currentView(MainView.class).getBtnSuperUser()::fire);
        reply("Ok");
        return (SuperUserPopup) window("Access SuperUser").getScene().getRoot();
    }

    private static void key(SuperUserPopup view, KeyCode code, boolean control) {
        // The control flag selects Ctrl+key presses; character and text are empty since only the
        // key code matters here.
        fx(() -> view.getCommandInput().fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, control, false, false)));
    }

    /** Types the SQL and presses Ctrl+Enter; returns the console's newest line. */
    private static String run(SuperUserPopup view, String sql) {
        fx(() -> view.getCommandInput().replaceText(sql));
        key(view, KeyCode.ENTER, true);
        return console(view).getLast();
    }

    private static Text last(SuperUserPopup view) {
        return get(() -> (Text) view.getConsoleOutput().getItems().getLast().getChildren().get(0));
    }

    private static List<String> console(SuperUserPopup view) {
        return get(() -> view.getConsoleOutput().getItems().stream()
                .map(flow -> ((Text) flow.getChildren().get(0)).getText()).toList());
    }

    @Test
    void consoleRunsAnySqlWithHistoryClearAndClose() throws Exception {
        String database = newDatabase();
        Session.selectedDatabase = database;
        showApp();
        fx(currentView(MainView.class).getBtnSuperUser()::fire);
        // Cancelling the "Attention!" warning opens no console.
        assertTrue(reply("Cancel").contains("Attention!"));
        assertNull(window("Access SuperUser"));

        SuperUserPopup view = open(database);
        assertEquals(List.of("Connected to DB: " + database), console(view));
        // The combo is shown, changed and hidden in one call, and the switch logs a new "Connected
        // to DB" line.
        fx(() -> { view.getDatabaseComboBox().show(); view.getDatabaseComboBox().setValue("postgres"); view.getDatabaseComboBox().hide(); });
        assertEquals("Connected to DB: postgres", console(view).getLast());
        fx(() -> { view.getDatabaseComboBox().show(); view.getDatabaseComboBox().setValue(database); view.getDatabaseComboBox().hide(); });

        String nl = System.lineSeparator();
        assertEquals("Query successful" + nl + "datname   ?column?  " + nl + "--------  --------  " + nl
                + "postgres  NULL      " + nl, run(view, "SELECT datname, NULL FROM pg_database WHERE datname = 'postgres'"));
        assertEquals("DDL command executed successfully", run(view, "CREATE TABLE t (x int)"));
        assertEquals("OK: 2 rows affected", run(view, "INSERT INTO t VALUES (1),(2)"));
        assertTrue(run(view, "SELEC 1").startsWith("Error: ERROR: syntax error"));
        // Error lines are drawn in red.
        assertEquals(Color.RED, get(() -> last(view).getFill()));

        key(view, KeyCode.UP, false);
        key(view, KeyCode.UP, false);
        // History is browsed from the newest: two Ups from fresh input pass SELEC 1 and land on
        // the INSERT.
        assertEquals("INSERT INTO t VALUES (1),(2)", get(view.getCommandInput()::getText));
        key(view, KeyCode.DOWN, false);
        // One Down moves back to the later command.
        assertEquals("SELEC 1", get(view.getCommandInput()::getText));

        fx(view.getHistoryButton()::fire);
        // The history button appends a block headed "=== SQL-Historie ===" that lists commands
        // oldest first.
        assertTrue(console(view).getLast().startsWith("=== SQL-Historie ===" + nl + "SELECT datname"));
        assertEquals("Hide History", get(view.getHistoryButton()::getText));
        fx(view.getHistoryButton()::fire);
        // A second press removes that block again and restores the label.
        assertTrue(console(view).stream().noneMatch(line -> line.startsWith("===")));
        assertEquals("Show History", get(view.getHistoryButton()::getText));

        fx(view.getClearConsoleButton()::fire);
        // Clearing keeps only the "Connected to DB" line.
        assertEquals(List.of("Connected to DB: " + database), console(view));

        fx(view.getCloseButton()::fire);
        // Close asks "Really close?"; Cancel keeps the popup, and Close then removes it.
        assertTrue(reply("Cancel").contains("Really close?"));
        fx(view.getCloseButton()::fire);
        reply("Close");
        assertNull(window("Access SuperUser"));
    }

    @Test
    void updatesReportDdlNoRowsEmptyDeletesAndCounts() throws Exception {
        String database = newDatabase();
        sql(database, "CREATE TABLE t (x int)");
        sql(database, "INSERT INTO t VALUES (1),(2)");
        SuperUserPopup view = open(database);

        assertEquals("Command executed, no rows affected", run(view, "UPDATE t SET x = 3 WHERE false"));
        assertEquals("DELETE executed, but now rows affected", run(view, "DELETE FROM t WHERE false"));
        // A zero-row UPDATE and a zero-row DELETE get different messages, and the DELETE one is
        // drawn in orange.
        assertEquals(Color.ORANGE, get(() -> last(view).getFill()));
        // Lower-case delete still reports its row count, while ALTER, TRUNCATE and DROP are all
        // reported as DDL.
        assertEquals("OK: 2 rows affected", run(view, "delete from t"));
        assertEquals("DDL command executed successfully", run(view, "ALTER TABLE t ADD COLUMN y int"));
        assertEquals("DDL command executed successfully", run(view, "TRUNCATE t"));
        assertEquals("DDL command executed successfully", run(view, "DROP TABLE t"));
    }

    @Test
    void historyStopsAtTheOldestAndClearsPastTheNewest() {
        // No database is selected here; browsing an empty history leaves the input empty.
        SuperUserPopup view = open(null);
        key(view, KeyCode.UP, false);
        key(view, KeyCode.DOWN, false);
        assertEquals("", get(view.getCommandInput()::getText));

        run(view, "SELECT 1");
        run(view, "SELECT 2");
        // Three Ups over two commands stop at the oldest one.
        for (int i = 0; i < 3; i++) key(view, KeyCode.UP, false);
        assertEquals("SELECT 1", get(view.getCommandInput()::getText));
        key(view, KeyCode.DOWN, false);
        key(view, KeyCode.DOWN, false);
        // Going Down past the newest empties the input and resets Session.historyIndex to -1.
        assertEquals("", get(view.getCommandInput()::getText));
        assertEquals(-1, Session.historyIndex);
    }
}
