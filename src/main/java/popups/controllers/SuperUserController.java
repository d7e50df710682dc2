package popups.controllers;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

import managers.AlertsManager;
import managers.DBConnectionManager;

import org.fxmisc.richtext.model.StyleSpans;

import popups.views.SuperUserPopup;

import services.DatabaseSelector;
import services.DatabaseService;

import session.Session;

import utils.SQLHighlighter;

/**
 * Superuser Controller
 * Handles SQL console logic
 */
public class SuperUserController {
    /**
     * The SQL console keeps two histories: history holds this popup's commands for display, while
     * Session.commandHistory drives arrow-key recall and is capped at 100 entries.
     */
    private final DatabaseService databaseService = new DatabaseService();
    private final DatabaseSelector selectorService = new DatabaseSelector();

    private final SuperUserPopup view;

    /** Observable list of command history shown toggled by historyButton */
    private final ObservableList<String> history =
            FXCollections.observableArrayList();

    /** Track console state */
    private boolean historyVisible = false;

    /**
     * Set after a clear, so the next appended message first removes the "Console cleared" note.
     */
    private boolean consoleCleared = false;

    // === Constructor ===
    public SuperUserController(SuperUserPopup view) {
        this.view = view;

        initialize();
        initActions();
    }

    /**
     * Binds UI elements on View to action methods.
     * consoleClearButton clears console,
     * historyButton toggles SQL-history,
     * closeButton asks to close the Superuser window.
     */
    private void initActions() {
        view.getClearConsoleButton().setOnAction(e -> clearConsole());
        view.getHistoryButton().setOnAction(e -> switcherHistory());
        view.getCloseButton().setOnAction(e -> closeSuperUserZone());
    }

    /**
     * Initializes the Superuser popup when the window is opened.
     * Sets up console, highlighting, key handling, connection status,
     * database selector and close handler, and moves the focus to the
     * popup when the user clicks outside the SQL input field.
     */
    private void initialize() {
        setupConsole();
        setupSyntaxHighlighting();
        setupEnterHandling();
        setupConnectionStatus();
        setupDatabaseSelector();
        setupCloseHandler();

        // The target's parents are walked because a click inside the command input can land on a
        // child node of it; only clicks entirely outside it move focus away.
        view.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            // If the user did NOT click on the command input,
            // move the focus to the popup itself.
            Node target = (Node) event.getTarget();
            while (target != null && target != view.getCommandInput()) {
                target = target.getParent();
            }
            if (target == null) {
                view.requestFocus();
            }
        });
    }

    private void setupDatabaseSelector() {
        try {
            selectorService.populate(view.getDatabaseComboBox(), databaseService);
        } catch (SQLException e) {
            appendToConsole("Databases could not be loaded: " + e.getMessage(), Color.RED);
        }

        // The selection is applied only when the dropdown closes, so scrolling through the list
        // does not switch databases.
        view.getDatabaseComboBox().showingProperty().addListener((obs, wasShowing, isShowing) -> {
            if (wasShowing && !isShowing) {
                boolean changed = selectorService.handleSelection(view.getDatabaseComboBox());
                if (changed) {
                    appendToConsole("Connected to DB: " + Session.selectedDatabase, Color.LIGHTGREEN);
                }
            }
        });
    }

    private void setupConsole() {
        // Console output ListView
        view.getConsoleOutput().setItems(FXCollections.observableArrayList());

        // Clear selection when clicked to prevent highlight issues
        view.getConsoleOutput().setOnMouseClicked(e ->
                view.getConsoleOutput().getSelectionModel().clearSelection()
        );
    }

    /**
     * Enables dynamic SQL syntax highlighting inside
     * the {@code commandInput} input field.
     *
     * <p>
     * The method listens to text changes in the
     * {@link org.fxmisc.richtext.CodeArea} used as the
     * SQL command input. Each time the user modifies
     * the text, the current SQL is processed by
     * {@link SQLHighlighter#computeHighlighting(String)} and
     * the resulting {@link org.fxmisc.richtext.model.StyleSpans}
     * are applied to the input control.
     * </p>
     */
    private void setupSyntaxHighlighting() {
        view.getCommandInput().textProperty().addListener((obs, oldText, newText) -> {

            // An empty text gives no spans to apply, so existing styles are cleared instead of
            // recomputed.
            if (newText == null || newText.isEmpty()) {
                view.getCommandInput().clearStyle(0, view.getCommandInput().getLength());
                return;
            }

            StyleSpans<Collection<String>> highlighting =
                    SQLHighlighter.computeHighlighting(newText);

            view.getCommandInput().setStyleSpans(0, highlighting);
        });
    }

    /**
     * Intercepts keyboard events related to command execution and
     * command history navigation.
     *
     * <p>
     * Adds an event filter for
     * {@link javafx.scene.input.KeyEvent#KEY_PRESSED} events.
     * If the user presses <b>Ctrl + Enter</b>, the current
     * command is executed via {@link #executeCommand()} and
     * the event is consumed to prevent unwanted default behavior.
     * </p>
     *
     * <p>
     * A second event filter adds history navigation using the
     * <b>Arrow Up / Arrow Down</b> keys. These call
     * {@link #navigateHistoryUp()} or {@link #navigateHistoryDown()}.
     * </p>
     *
     * <p>
     * Both filters consume the key events they handle to avoid conflicts
     * with the built-in text editing behavior of the
     * {@link org.fxmisc.richtext.CodeArea}.
     * </p>
     */
    private void setupEnterHandling() {

        // Filters run before the input's own key handling, so consuming the event stops Ctrl+Enter
        // from inserting a newline.
        view.getCommandInput().addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.ENTER && event.isControlDown()) {
                executeCommand();
                event.consume();
            }

        });

        // Up and Down are always consumed, so the caret cannot move between lines of a multi-line
        // command with the arrow keys.
        view.getCommandInput().addEventFilter(KeyEvent.KEY_PRESSED, event -> {

            if (event.getCode() == KeyCode.UP) {
                navigateHistoryUp();
                event.consume();

            } else if (event.getCode() == KeyCode.DOWN) {
                navigateHistoryDown();
                event.consume();
            }

        });

    }

    /**
     * Checks the PostgreSQL connection status
     * and prints the current DB name to the console.
     */
    private void setupConnectionStatus() {
        // Deferred so it runs after the popup is built; it is also called again after every
        // console clear.
        Platform.runLater(() -> {

            if (!DBConnectionManager.isConfigured()) {
                appendToConsole(
                        "No database connection! Check configuration!",
                        Color.ORANGE);
                return;
            }

            if (Session.selectedDatabase == null) {
                appendToConsole("No database selected.", Color.ORANGE);
                return;
            }

            try (
                    Connection conn = DBConnectionManager.getConnection(Session.selectedDatabase);
                    Statement stmt = conn.createStatement();
                    ResultSet rs = stmt.executeQuery("SELECT current_database();")
            ) {
                if (rs.next()) {
                    appendToConsole("Connected to DB: " + rs.getString(1), Color.LIGHTGREEN);
                }

            } catch (SQLException e) {
                appendToConsole("Error determining current database: " + e.getMessage(), Color.RED);
            }
        });
    }

    /**
     * Navigates upward through the SQL command history.
     * If history is empty nothing happens.
     * Updates the commandInput with the previous history entry.
     */
    private void navigateHistoryUp() {

        if (Session.commandHistory.isEmpty()) return;

        // An index of -1 means not browsing; the first Up jumps to the newest entry, and further
        // presses stop at the oldest, index 0.
        if (Session.historyIndex == -1) {
            Session.historyIndex = Session.commandHistory.size() - 1;
        } else if (Session.historyIndex > 0) {
            Session.historyIndex--;
        }

        view.getCommandInput().replaceText(
                Session.commandHistory.get(Session.historyIndex)
        );
    }

    /**
     * Navigates downward through the SQL command history.
     * If history is empty nothing happens.
     * Restores the next history item or an empty SQL field
     * when the end of the history is reached.
     */
    private void navigateHistoryDown() {

        if (Session.commandHistory.isEmpty()) return;

        // Down does nothing unless browsing; stepping past the newest entry resets to -1 and
        // empties the input.
        if (Session.historyIndex == -1) return;

        Session.historyIndex++;

        if (Session.historyIndex >= Session.commandHistory.size()) {
            Session.historyIndex = -1;
            view.getCommandInput().clear();
        } else {
            view.getCommandInput().replaceText(
                    Session.commandHistory.get(Session.historyIndex)
            );
        }
    }

    /**
     * Executes the SQL command entered in the commandInput field.
     *
     * The command will be added to the command history
     * and executed against the selected database in the current session.
     * Supports SELECT, INSERT, UPDATE, DELETE and DDL statements.
     */
    public void executeCommand() {
        // 1. SQL aus Eingabe lesen
        String sql = readSql();
        if (sql.isEmpty()) return;

        // 2. Historie aktualisieren
        Session.commandHistory.add(sql);
        // Keeps at most 100 recalled commands by dropping the oldest; for example, the 101st
        // command removes entry 0.
        if (Session.commandHistory.size() > Session.HISTORY_LIMIT) {
            Session.commandHistory.remove(0);
        }
        // Any execution ends history browsing, so the next Up starts from the newest command.
        Session.historyIndex = -1;
        history.add(sql);

        // 3. SQL-String für Befehlstyp-Erkennung analysieren
        String sqlUpper = sql.toUpperCase();

        // 4. SQL ausführen
        try (Connection conn = DBConnectionManager.getConnection(Session.selectedDatabase);
             Statement stmt = conn.createStatement()) {

            // execute returns true only when the first result is a result set; only that first
            // result is reported.
            boolean hasResult = stmt.execute(sql);

            if (hasResult) {
                handleSelect(stmt);
            } else {
                handleUpdate(stmt, sqlUpper);
            }

        } catch (SQLException e) {
            appendError(e);
        }

        // 5. Abschluss
        finalizeCommand();
    }

    /**
     * Reads the SQL command from the input field
     * and trims whitespace.
     *
     * @return the trimmed SQL command
     */
    private String readSql() {
        return view.getCommandInput().getText().trim();
    }

    /**
     * Handles SELECT query results:
     * prints column headers and rows to the console.
     *
     * @param stmt the executed JDBC statement
     * @throws SQLException if JDBC operations fail
     */
    private void handleSelect(Statement stmt) throws SQLException {
        ResultSet result = stmt.getResultSet();
        ResultSetMetaData meta = result.getMetaData();

        int columnCount = meta.getColumnCount();
        String[] headers = new String[columnCount];
        int[] colWidths = new int[columnCount];

        for (int i = 0; i < columnCount; i++) {
            headers[i] = meta.getColumnLabel(i + 1);
            // Each column is at least as wide as its header and grows to fit its longest value;
            // with two spaces between columns, header "id" and a longest value of "12345" gives a
            // width of 5.
            colWidths[i] = headers[i].length();
        }

        ObservableList<String[]> rows = FXCollections.observableArrayList();

        while (result.next()) {
            String[] row = new String[columnCount];
            for (int i = 0; i < columnCount; i++) {
                row[i] = result.getString(i + 1);
                // SQL NULL is shown as the text NULL so it is padded and counted like any other
                // value.
                if (row[i] == null) row[i] = "NULL";
                colWidths[i] = Math.max(colWidths[i], row[i].length());
            }
            rows.add(row);
        }

        // Formatierte Ausgabe
        StringBuilder sb = new StringBuilder();
        sb.append("Query successful").append(System.lineSeparator());

        // Header
        for (int i = 0; i < columnCount; i++) {
            sb.append(String.format("%-" + colWidths[i] + "s  ", headers[i]));
        }
        sb.append(System.lineSeparator());

        // Trennlinie
        for (int width : colWidths) sb.append("-".repeat(width)).append("  ");
        sb.append(System.lineSeparator());

        // Daten
        for (String[] row : rows) {
            for (int i = 0; i < columnCount; i++) {
                sb.append(String.format("%-" + colWidths[i] + "s  ", row[i]));
            }
            sb.append(System.lineSeparator());
        }

        appendToConsole(sb.toString(), Color.LIGHTGRAY);
    }

    /**
     * Handles update operations (INSERT, UPDATE, DELETE, DDL).
     * Reports the number of affected rows or outcome to the console.
     *
     * @param stmt the executed JDBC statement
     * @param sqlUpper the SQL command in uppercase for type detection
     * @throws SQLException if JDBC operations fail
     */
    private void handleUpdate(Statement stmt, String sqlUpper) throws SQLException {
        int updateCount = stmt.getUpdateCount();

        // A count of -1 or 0 means no rows were affected (the driver reports 0 for commands that
        // carry no count, such as DDL); the statement prefix only chooses the wording shown.
        if (updateCount <= 0 && !sqlUpper.startsWith("DELETE")) {
            if (sqlUpper.startsWith("DROP")
                    || sqlUpper.startsWith("CREATE")
                    || sqlUpper.startsWith("ALTER")
                    || sqlUpper.startsWith("TRUNCATE")) {

                appendToConsole(
                        "DDL command executed successfully",
                        Color.LIGHTGREEN
                );
            } else {
                appendToConsole(
                        "Command executed, no rows affected",
                        Color.LIGHTGREEN
                );
            }

        } else if (sqlUpper.startsWith("DELETE") && updateCount == 0) {
            appendToConsole(
                    "DELETE executed, but now rows affected",
                    Color.ORANGE
            );

        } else {
            appendToConsole(
                    "OK: " + updateCount + " rows affected",
                    Color.LIGHTGREEN
            );
        }
    }

    /**
     * Appends an SQL error message to the console.
     *
     * @param e the SQLException thrown during execution
     */
    private void appendError(SQLException e) {
        appendToConsole("Error: " + e.getMessage(), Color.RED);
    }

    /**
     * Cleans up after command execution:
     * clears the command input field and scrolls the console to the latest entry.
     */
    private void finalizeCommand() {
        view.getCommandInput().clear();
        view.getConsoleOutput().scrollTo(
                view.getConsoleOutput().getItems().size() - 1
        );
    }

    /**
     * Toggles the visibility of the SQL command history
     * in the console output.
     * If history is currently visible, it will be hidden;
     * otherwise, it will be shown.
     * Updates the history button text accordingly.
     */
    public void switcherHistory() {
        if (historyVisible) {
            // Remove history entries from console
            view.getConsoleOutput().getItems().removeIf(item -> {
                // Only the first Text node is checked; entries whose text starts with "===" or
                // matches a stored command are removed.
                if (item.getChildren().isEmpty()) return false;

                Text t = (Text) item.getChildren().get(0);
                return t.getText().startsWith("===") || history.contains(t.getText().trim());
            });

            historyVisible = false;
            view.getHistoryButton().setText("Show History");

        } else {
            if (history.isEmpty()) {
                TextFlow tf = appendToConsole("No Historie found", Color.LIGHTGRAY);

                // Remove the hint again after five seconds
                new Thread(() -> {
                    try { Thread.sleep(5_000); } catch (InterruptedException ignored) {}
                    Platform.runLater(() ->
                            view.getConsoleOutput().getItems().remove(tf)
                    );
                }).start();

                return;
            }

            // Show history in console
            StringBuilder historyText = new StringBuilder();
            historyText.append("=== SQL-Historie ===").append(System.lineSeparator());
            for (String cmd : history) {
                historyText.append(cmd).append(System.lineSeparator());
            }

            appendToConsole(historyText.toString(), Color.LIGHTBLUE);

            view.getConsoleOutput().scrollTo(view.getConsoleOutput().getItems().size() - 1);

            historyVisible = true;
            view.getHistoryButton().setText("Hide History");
        }
    }

    /**
     * Appends a message to the console output with a specified color.
     *
     * @param message the message to append
     * @param color the color of the message text
     * @return the appended TextFlow object
     */
    @SuppressWarnings("UnusedReturnValue")
    private TextFlow appendToConsole(String message, Color color) {
        // The cleared note is removed only when real output arrives, so the console never shows it
        // together with new output.
        if (consoleCleared) {
            view.getConsoleOutput().getItems().clear();
            consoleCleared = false;
        }

        Text text = new Text(message);
        text.setFill(color);
        TextFlow textflow = new TextFlow(text);

        view.getConsoleOutput().getItems().add(textflow);
        view.getConsoleOutput().scrollTo(view.getConsoleOutput().getItems().size() - 1);

        return textflow;
    }

    /**
     * Clears the console output and displays a message
     * confirming that the console has been cleared.
     * Also sets the consoleCleared flag to true, and the history, cleared with the rest, to hidden.
     */
    public void clearConsole() {
        view.getConsoleOutput().getItems().clear();
        historyVisible = false;
        view.getHistoryButton().setText("Show History");
        appendToConsole("> Console cleared\n", Color.LIGHTGREY);
        // Set after the note is appended, so appending the note does not trigger the clear itself.
        consoleCleared = true;

        setupConnectionStatus();
    }

    /**
     * Sets up a close handler for the SuperUser popup window.
     *
     * When the user attempts to close the window, a confirmation
     * dialog is shown. If confirmed, the window is closed; otherwise,
     * the close request is cancelled.
     */
    private void setupCloseHandler() {
        // Deferred because the input has no scene or window until the popup is shown.
        Platform.runLater(() -> {
            Stage stage = (Stage) view.getCommandInput().getScene().getWindow();
            if (stage != null) {
                stage.setOnCloseRequest(event -> {
                    // Consuming the request keeps the window open; it closes only through
                    // confirmClose.
                    event.consume(); // Stop window from closing immediately
                    confirmClose(stage);
                });
            }
        });
    }

    /**
     * Shows a confirmation dialog before closing the SuperUser popup.
     *
     * @param stage the Stage of the popup window
     */
    private void confirmClose(Stage stage) {
        boolean close = AlertsManager.showConfirm(
                "Close",
                "Really close?",
                null,
                "Close",
                "Cancel"
        );
        if (close) {
            stage.close();
        }
    }

    /**
     * Method is called when the user clicks the "Close" button
     * in the SuperUser popup. Shows a confirmation dialog
     * before closing the popup window.
     */
    public void closeSuperUserZone() {

        Stage stage = (Stage) view.getCommandInput().getScene().getWindow();

        if (stage != null) {
            confirmClose(stage);
        }
    }
}
