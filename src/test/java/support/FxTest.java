package support;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import managers.AppManager;
import managers.DBConnectionManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import session.Session;

/**
 * Runs the program's windows on the JavaFX toolkit against the local PostgreSQL server
 * (localhost:5432, postgres/postgres). Dialogs are read and answered as a user would.
 */
public abstract class FxTest {
    protected static final String HOST = "localhost";
    protected static final String PORT = "5432";
    protected static final String USER = "postgres";
    protected static final String PASSWORD = "postgres";

    /**
     * Every name from name() is recorded so dropDatabases can remove it. The list is cleared after
     * each test class.
     */
    private static final List<String> databases = new ArrayList<>();
    protected static Stage stage;

    @BeforeAll
    static void startToolkit() throws Exception {
        stage = FxToolkit.registerPrimaryStage();
    }

    @BeforeEach
    void resetSession() {
        // Session holds static state, so each test starts with no selected database and an empty
        // history.
        DBConnectionManager.setCredentials(HOST, PORT, USER, PASSWORD);
        Session.selectedDatabase = null;
        Session.commandHistory.clear();
        Session.historyIndex = -1;
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Closes the windows a test left open so the next test's window lookups and dialogs do not
        // see them.
        FxToolkit.cleanupStages();
    }

    @AfterAll
    static void dropDatabases() throws SQLException {
        try (Connection conn = connect("postgres"); Statement stmt = conn.createStatement()) {
            // This runs from the postgres database because a database cannot be dropped while
            // connected to it. IF EXISTS covers names that were never created, and FORCE ends
            // connections still open to the database.
            for (String name : databases) stmt.execute("DROP DATABASE IF EXISTS \"" + name + "\" WITH (FORCE)");
        }
        databases.clear();
    }

    /** Runs the action on the JavaFX thread and waits until that thread is idle again. */
    protected static void fx(Runnable action) {
        // runLater returns at once, so without the wait the caller would check the scene before
        // the action ran.
        Platform.runLater(action);
        WaitForAsyncUtils.waitForFxEvents();
    }

    protected static <T> T get(Callable<T> callable) {
        // Runs on the JavaFX thread, waits at most 5000 ms and rethrows the callable's failure.
        return WaitForAsyncUtils.waitForAsyncFx(5000, callable);
    }

    /**
     * Shows the dashboard in the primary stage, as the program's start does, at the screen's size
     * (a bare X server has no window manager to maximise it).
     */
    protected static void showApp() {
        fx(() -> {
            new AppManager(stage).start();
            stage.setX(0);
            stage.setY(0);
            stage.setWidth(1920);
            stage.setHeight(1080);
        });
    }

    /** The view that the ViewSwitcher shows once its fade is over. */
    protected static <T> T currentView(Class<T> type) {
        // The sleep must outlast the fade, or child 0 could still be the old view.
        WaitForAsyncUtils.sleep(700, TimeUnit.MILLISECONDS);
        WaitForAsyncUtils.waitForFxEvents();
        return type.cast(((StackPane) stage.getScene().getRoot()).getChildren().get(0));
    }

    /** The showing window with that title, or null. */
    protected static Stage window(String title) {
        // Windows are only read on the JavaFX thread.
        return get(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w instanceof Stage s && title.equals(s.getTitle()))
                .map(Stage.class::cast).findFirst().orElse(null));
    }

    /**
     * Reads the newest dialog as "title | header | message", then presses its button with that
     * text.
     */
    protected static String reply(String button) {
        // The reduce keeps the last showing dialog pane in the window list, taken as the newest.
        DialogPane pane = get(() -> Window.getWindows().stream().filter(Window::isShowing)
                .map(w -> w.getScene().getRoot()).filter(DialogPane.class::isInstance)
                .map(DialogPane.class::cast).reduce((first, second) -> second).orElseThrow());
        String text = get(() -> ((Stage) pane.getScene().getWindow()).getTitle() + " | " + pane.getHeaderText()
                + " | " + (pane.getContent() instanceof Labeled label ? label.getText() : pane.getContentText()));
        // This fails if the dialog has no button with exactly that text.
        ButtonType type = get(() -> pane.getButtonTypes().stream()
                .filter(t -> t.getText().equals(button)).findFirst().orElseThrow());
        fx(() -> ((javafx.scene.control.Button) pane.lookupButton(type)).fire());
        return text;
    }

    /** The first node of that type below the root that the test accepts. */
    protected static <T extends Node> T find(Node root, Class<T> type, java.util.function.Predicate<T> test) {
        // lookupAll also matches the root itself.
        return get(() -> root.lookupAll("*").stream().filter(type::isInstance).map(type::cast)
                .filter(test).findFirst().orElseThrow());
    }

    protected static javafx.scene.control.Button button(Node root, String text) {
        return find(root, javafx.scene.control.Button.class, b -> text.equals(b.getText()));
    }

    protected static Connection connect(String database) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + database, USER, PASSWORD);
    }

    /** A new empty database that is dropped after the test class. */
    protected static String newDatabase() throws SQLException {
        String name = name();
        try (Connection conn = connect("postgres"); Statement stmt = conn.createStatement()) {
            // The name is lower case, made of letters, digits and underscores, so it needs no
            // quotes and matches the quoted name used by DROP.
            stmt.execute("CREATE DATABASE " + name);
        }
        return name;
    }

    /** A fresh database name, dropped after the test class if it gets created. */
    protected static String name() {
        // nanoTime keeps names distinct between calls within one run.
        String name = "mpg_test_" + System.nanoTime();
        databases.add(name);
        return name;
    }

    /**
     * Writes an .xlsx whose first sheet holds the rows from that cell on (0-based); dates get a
     * date format, nulls stay empty.
     */
    public static java.io.File workbook(java.nio.file.Path dir, int firstRow, int firstColumn, Object[]... rows) throws java.io.IOException {
        // The file name is fixed, so a second call in the same test overwrites the first sheet.
        java.io.File file = dir.resolve("sheet.xlsx").toFile();
        try (var workbook = new org.apache.poi.xssf.usermodel.XSSFWorkbook(); var out = new java.io.FileOutputStream(file)) {
            var sheet = workbook.createSheet("Data");
            var dateStyle = workbook.createCellStyle();
            dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
            for (int r = 0; r < rows.length; r++) {
                // A row is created even for an empty array, giving a row without cells.
                var row = sheet.createRow(firstRow + r);
                for (int c = 0; c < rows[r].length; c++) {
                    var cell = row.createCell(firstColumn + c);
                    switch (rows[r][c]) {
                        case String text -> cell.setCellValue(text);
                        // Every number is stored as a double, so 36 is written as 36.0.
                        case Number number -> cell.setCellValue(number.doubleValue());
                        case Boolean bool -> cell.setCellValue(bool);
                        // Without the date style, the cell would read back as a plain number.
                        case java.time.LocalDate date -> { cell.setCellValue(date); cell.setCellStyle(dateStyle); }
                        // Null and unsupported values leave the created cell blank.
                        case null, default -> { }
                    }
                }
            }
            workbook.write(out);
        }
        return file;
    }

    protected static void sql(String database, String sql) throws SQLException {
        try (Connection conn = connect(database); Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }
}
