/*
 * Tests the Query Tool against a live PostgreSQL server: running SQL and showing results, toasts
 * and history; re-running a history entry; listing tables; refusing some commands; importing rows
 * from Excel; and exporting results. open() reaches the tool through the dashboard.
 * openWithController() builds the view and its QueryController directly, so export can be called
 * with a chosen File. run() types into the editor and fires Execute, then returns the newest toast
 * read by toast(). result() flattens the result table into pipe-joined lines.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.fxmisc.richtext.CodeArea;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import models.QueryModel;
import navigation.ViewSwitcher;
import popups.views.ExcelImportPopup;
import services.ExcelReader;
import session.Session;
import support.FxTest;
import views.MainView;
import views.QueryView;

class QueryControllerTest extends FxTest {

    @TempDir
    Path dir;

    private static QueryView open(String database) {
        showApp();
        fx(currentView(MainView.class).getBtnQueryTool()::fire);
        QueryView view = currentView(QueryView.class);
        if (database != null) fx(() -> view.getDatabaseComboBox().setValue(database));
        return view;
    }

    private static CodeArea editor(QueryView view) {
        // The editor is the first CodeArea found inside the query box.
        return find(view.getQueryBox(), CodeArea.class, _ -> true);
    }

    /** Runs the SQL with Execute and returns the newest toast as "style-class: text". */
    private static String run(QueryView view, String sql) {
        fx(() -> editor(view).replaceText(sql));
        fx(view.getExecuteSQLButton()::fire);
        return toast(view);
    }

    private static String toast(QueryView view) {
        return get(() -> {
            var toasts = view.getToastPane().getChildren();
            // The newest toast is the last child of the toast pane; its last style class names its
            // kind, such as toast-info, toast-warning or toast-error.
            Label toast = (Label) toasts.get(toasts.size() - 1);
            return toast.getStyleClass().getLast() + ": " + toast.getText();
        });
    }

    /** The result table as lines of its shown texts, the header first. */
    private static List<String> result(QueryView view) {
        return get(() -> {
            List<String> lines = new ArrayList<>();
            var columns = view.getResultTable().getColumns();
            lines.add(String.join("|", columns.stream().map(TableColumn::getText).toList()));
            for (int r = 0; r < view.getResultTable().getItems().size(); r++) {
                // The loop index is copied into an effectively final variable so the lambda below
                // can use it.
                int row = r;
                // String.valueOf turns a null cell into the text "null" instead of failing.
                lines.add(String.join("|", columns.stream().map(c -> String.valueOf(c.getCellData(row))).toList()));
            }
            return lines;
        });
    }

    @Test
    void queryToolRunsQueriesAndUpdatesKeepsHistoryAndListsTables() throws Exception {
        String database = newDatabase();
        sql(database, "CREATE TABLE people (id SERIAL PRIMARY KEY, name TEXT, born DATE)");
        sql(database, "INSERT INTO people (name, born) VALUES ('Grace', '1906-12-09')");
        QueryView view = open(database);

        fx(() -> editor(view).replaceText("SELECT * FROM people ORDER BY id"));
        fx(view.getExecuteSQLButton()::fire);
        // The header holds the column names, and the DATE cell shows in ISO form.
        assertEquals(List.of("id|name|born", "1|Grace|1906-12-09"), result(view));
        assertEquals("toast-info: Command executed: 1 row(s) affected",
                run(view, "INSERT INTO people (name) VALUES ('Ada')"));
        // (?s) lets .* span line breaks, since the server's error text may run over several lines.
        assertTrue(run(view, "SELECT * FROM peple").matches("(?s)toast-error: .*\"peple\" does not exist.*"));
        // Every executed command is recorded in order, the failing one included, and the list
        // equals Session.commandHistory.
        assertEquals(List.of("SELECT * FROM people ORDER BY id", "INSERT INTO people (name) VALUES ('Ada')",
                "SELECT * FROM peple"), get(view.getSqlHistory()::getItems));
        assertEquals(get(view.getSqlHistory()::getItems), Session.commandHistory);

        fx(() -> view.setHistoryExpanded(true));
        fx(() -> {
            view.getSqlHistory().getSelectionModel().select(0);
            // With the board expanded, a single primary click on the selected first entry copies
            // it into the editor and collapses the board.
            view.getSqlHistory().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, false, null));
        });
        assertEquals("SELECT * FROM people ORDER BY id", get(editor(view)::getText));
        assertFalse(get(view.getHistoryBoard()::isExpanded));
        fx(view.getExecuteSQLButton()::fire);
        // Header plus two rows gives 3, because the earlier INSERT added a second person.
        assertEquals(3, result(view).size());

        fx(view.getShowTablesButton()::fire);
        ListView<?> tables = find(window("Existing Tables").getScene().getRoot(), ListView.class, _ -> true);
        assertEquals(List.of("people"), get(tables::getItems));
        fx(() -> window("Existing Tables").close());

        fx(view.getBackButton()::fire);
        assertTrue(currentView(Object.class) instanceof MainView);
    }

    @Test
    void refusedAndIncompleteCommandsOnlyWarn() throws Exception {
        String database = newDatabase();
        sql(database, "CREATE TABLE t (x INT)");
        QueryView view = open(null);
        // With no database chosen, the warning comes before the SQL itself is looked at.
        assertEquals("toast-warning: No database selected", run(view, "SELECT 1"));
        fx(() -> view.getDatabaseComboBox().setValue(database));
        // SQL of spaces only counts as empty.
        assertEquals("toast-warning: Enter SQL command", run(view, "  "));

        for (String refused : List.of("SELECT 1;", "DELETE FROM t", "drop table t", "TRUNCATE t", "GRANT ALL ON t TO public",
                "REVOKE ALL ON t FROM public", "CREATE USER eve", "alter role postgres NOLOGIN", "CREATE  ROLE eve")) {
            String toast = run(view, refused);
            // Commands ending in a semicolon must mention "semicolon", and the rest "not allowed".
            // Lower case and the doubled space in "CREATE  ROLE" are refused as well.
            assertTrue(toast.startsWith("toast-warning: ") && toast.contains(refused.endsWith(";") ? "semicolon" : "not allowed"), toast);
        }
        // DDL reports 0 affected rows.
        assertEquals("toast-info: Command executed: 0 row(s) affected", run(view, "CREATE TABLE u (x INT)"));
        // Refused and warned commands are left out of history; only the successful CREATE is kept.
        assertEquals(List.of("CREATE TABLE u (x INT)"), get(view.getSqlHistory()::getItems));
    }

    /** The QueryTool as ViewFactory builds it, with its controller at hand. */
    private static QueryController openWithController(QueryView view, String database) {
        showApp();
        // This path never touches the database combo, so the database is set in the session before
        // the controller is built.
        Session.selectedDatabase = database;
        // The controller is constructed on the FX thread, and the view is then shown through
        // ViewSwitcher.
        QueryController controller = get(() -> new QueryController(view));
        fx(() -> ViewSwitcher.switchTo(view));
        currentView(QueryView.class);
        return controller;
    }

    @Test
    void importLoadsThePreviewAndInsertsTheRows() throws Exception {
        String database = newDatabase();
        sql(database, "CREATE TABLE members (name VARCHAR(50), age INTEGER, joined DATE)");
        File file = workbook(dir, 1, 1, new Object[]{"name", "age", "joined"},
                new Object[]{"Ada", 36, LocalDate.of(2024, 1, 5)},
                new Object[]{"Bob", 41, LocalDate.of(2023, 12, 31)},
                new Object[]{"Cy", 7, LocalDate.of(2022, 2, 28)});
        QueryView view = open(database);

        fx(view.getImportExcelButton()::fire);
        ExcelImportPopup popup = (ExcelImportPopup) window("Import Excel").getScene().getRoot();
        fx(() -> { popup.setSelectedFile(file); popup.getStartCellField().setText("2B"); });
        fx(popup.getPreviewButton()::fire);
        // "2B" puts the row before the column letter, so preview is refused and the message
        // appears as the table's placeholder.
        assertTrue(((Label) get(popup.getPreviewTable()::getPlaceholder)).getText().contains("Invalid starting cell"));

        fx(() -> popup.getStartCellField().setText("B2"));
        fx(popup.getPreviewButton()::fire);
        assertEquals(3, get(popup.getPreviewTable()::getItems).size());
        // The preview keeps the header's column order and shows the date cell in ISO form.
        assertEquals("{name=Ada, age=36, joined=2024-01-05}", get(() -> popup.getPreviewTable().getItems().get(0).toString()));

        fx(() -> popup.getTableNameField().setText("members"));
        fx(popup.getImportButton()::fire);
        // A successful import closes the popup and reports the row count together with the target
        // table.
        assertNull(window("Import Excel"));
        assertEquals("toast-info: 3 row(s) imported into members", toast(view));
        try (Connection conn = connect(database);
             ResultSet rs = conn.createStatement().executeQuery("SELECT name || ' ' || age || ' ' || joined FROM members ORDER BY name")) {
            List<String> rows = new ArrayList<>();
            while (rs.next()) rows.add(rs.getString(1));
            // The three rows read back, ordered by name, match the sheet, including each date.
            assertEquals(List.of("Ada 36 2024-01-05", "Bob 41 2023-12-31", "Cy 7 2022-02-28"), rows);
        }
    }

    @Test
    void exportWritesTheResultToCsvAndXlsx() throws Exception {
        String database = newDatabase();
        sql(database, "CREATE TABLE notes (id INT, text TEXT, day DATE)");
        sql(database, "INSERT INTO notes VALUES (1, 'plain', '2024-01-05'), (2, 'a, \"b\"\nc', NULL)");
        QueryView view = new QueryView();
        QueryController controller = openWithController(view, database);
        fx(view.getExportButton()::fire);
        // Export before any query has run only warns.
        assertEquals("toast-warning: No result to export", toast(view));

        run(view, "SELECT * FROM notes ORDER BY id");
        File csv = dir.resolve("notes.csv").toFile();
        // A .csv target is written at once, with no dialog.
        fx(() -> controller.export(csv));
        assertEquals("toast-info: Exported to notes.csv", toast(view));
        // The field a, "b" newline c holds a comma, quotes and a line break, so it is wrapped in
        // quotes with each quote doubled. The NULL day becomes an empty field after the last
        // comma, and every line ends with \n.
        assertEquals("id,text,day\n1,plain,2024-01-05\n2,\"a, \"\"b\"\"\nc\",\n", Files.readString(csv.toPath()));

        File xlsx = dir.resolve("notes.xlsx").toFile();
        fx(() -> controller.export(xlsx));
        // An .xlsx target first asks for a sheet name; "Notes" is typed into the dialog's field
        // and confirmed with OK.
        fx(() -> find(window("Export to Excel").getScene().getRoot(), TextField.class, _ -> true).setText("Notes"));
        reply("OK");
        QueryModel back = new ExcelReader().readExcel(xlsx, "A1");
        assertEquals(List.of("id", "text", "day"), back.getColumns());
        // Read back through ExcelReader, the integer id comes out as 1.0 and the NULL day as null.
        assertEquals("[{id=1.0, text=plain, day=2024-01-05}, {id=2.0, text=a, \"b\"\nc, day=null}]", back.getRows().toString());
        try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx)) {
            assertEquals("Notes", workbook.getSheetName(0));
        }

        File cancelled = dir.resolve("cancelled.xlsx").toFile();
        fx(() -> controller.export(cancelled));
        reply("Cancel");
        // Cancelling the sheet-name dialog leaves no file behind.
        assertFalse(cancelled.exists());
    }
}
