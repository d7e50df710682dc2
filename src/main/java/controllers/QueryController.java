/*
 * Drives the query screen: the constructor fills the database list, sets up a highlighted SQL
 * editor and a history table, and wires the buttons. Execute sends the editor text through
 * DatabaseService to the database in Session.selectedDatabase, shows a result set in the result
 * table and records the command in the session history and the history table. Import reads a
 * spreadsheet with ExcelReader and inserts its rows through the same service. Export writes the
 * last shown result, kept in the result field, to CSV or XLSX. Execute and import check
 * Session.selectedDatabase first and stop with a warning when it is null.
 */
package controllers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import managers.AlertsManager;
import managers.PopupManager;

import models.QueryExecution;
import models.QueryModel;

import navigation.ViewFactory;
import navigation.ViewSwitcher;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.LineNumberFactory;

import services.DatabaseSelector;
import services.DatabaseService;
import services.ExcelReader;

import session.Session;

import utils.Formatter;
import utils.SQLHighlighter;
import utils.Toasts;

import views.QueryView;

public class QueryController {
    private final QueryView view;
    /**
     * Fills the database combo box and handles its selection; both are set up in initialize.
     */
    private final DatabaseSelector selectorService = new DatabaseSelector();
    /**
     * One instance serves listing databases, running commands and importing rows; the service has
     * no fields, so sharing it carries no state between calls.
     */
    private final DatabaseService databaseService = new DatabaseService();
    /**
     * The SQL editor; execute reads its text, and a click in the history replaces its content.
     */
    private final CodeArea codeArea = new CodeArea();

    /** The result shown in the result table, which Export writes; null until a query ran. */
    private QueryModel result;

    /**
     * Builds the editor and tables first, then attaches the button handlers, which act on what
     * initialize set up.
     */
    public QueryController(QueryView view) {
        this.view = view;
        initialize();
        initActions();
    }

    /**
     * Each button delegates to one private method or popup; Back switches to the view that
     * ViewFactory.mainView() returns.
     */
    private void initActions() {
        view.getExecuteSQLButton().setOnAction(e -> execute());
        view.getShowTablesButton().setOnAction(e -> PopupManager.openTableListPopup());
        view.getImportExcelButton().setOnAction(e -> importExcel());
        view.getExportButton().setOnAction(e -> export());
        view.getBackButton().setOnAction(e -> ViewSwitcher.switchTo(ViewFactory.mainView()));
    }

    private void initialize() {
        try {
            // If loading fails, the error is shown in an alert and the screen still opens with an
            // unfilled combo box; the selection handler below is attached either way.
            selectorService.populate(view.getDatabaseComboBox(), databaseService);
        } catch (SQLException e) {
            AlertsManager.showError("Error", "Databases could not be loaded:\n" + e.getMessage());
        }
        view.getDatabaseComboBox().setOnAction(e -> selectorService.handleSelection(view.getDatabaseComboBox()));

        codeArea.setParagraphGraphicFactory(LineNumberFactory.get(codeArea));
        // Every edit restyles the whole text from offset 0, which works because
        // computeHighlighting returns spans covering the entire text, so their lengths add up to
        // the document length.
        codeArea.textProperty().addListener((obs, oldText, newText) ->
                codeArea.setStyleSpans(0, SQLHighlighter.computeHighlighting(newText)));
        // The editor sits in a virtualized scroll pane set to grow, so it takes the free vertical
        // space of the query box.
        VirtualizedScrollPane<CodeArea> scrollPane = new VirtualizedScrollPane<>(codeArea);
        VBox.setVgrow(scrollPane, Priority.ALWAYS);
        view.getQueryBox().getChildren().add(scrollPane);

        TableColumn<String, String> command = new TableColumn<>("Command");
        // History items are the plain command strings, so the single column shows each item
        // itself.
        command.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue()));
        view.getSqlHistory().getColumns().add(command);
        view.getSqlHistory().setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // A click on an entry puts it back into the editor and folds the board.
        view.getSqlHistory().setOnMouseClicked(e -> {
            String entry = view.getSqlHistory().getSelectionModel().getSelectedItem();
            // With no selected item the click does nothing.
            if (entry != null) {
                codeArea.replaceText(entry);
                view.setHistoryExpanded(false);
            }
        });
    }

    /**
     * Runs the editor's SQL on the session's database. A result set fills the result table, any
     * other statement reports its update count; refused commands are not executed and do not
     * join the history.
     */
    private void execute() {
        // Trimmed so that whitespace-only input counts as empty and the history stores the command
        // without surrounding blanks.
        String sql = codeArea.getText().trim();
        if (sql.isEmpty()) {
            Toasts.showWarning(view.getToastPane(), "Enter SQL command");
            return;
        }
        // Without this check a null name would reach DBConnectionManager, which treats null as the
        // maintenance database postgres, so the command would run there.
        if (Session.selectedDatabase == null) {
            Toasts.showWarning(view.getToastPane(), "No database selected");
            return;
        }

        try {
            QueryExecution execution = databaseService.executeQuery(Session.selectedDatabase, sql);
            // A result set replaces the shown result; an update count only produces a toast, so
            // the earlier result stays on screen and is still what Export writes.
            if (execution.hasResultSet()) {
                showResult(execution.getQueryModel());
            } else {
                Toasts.showInfo(view.getToastPane(), "Command executed: " + execution.getUpdateCount() + " row(s) affected");
            }
        } catch (IllegalArgumentException e) {
            Toasts.showWarning(view.getToastPane(), e.getMessage());
            return;
        } catch (SQLException e) {
            Toasts.showError(view.getToastPane(), e.getMessage());
        }

        Session.commandHistory.add(sql);
        // The oldest command is dropped once the session list exceeds HISTORY_LIMIT.
        if (Session.commandHistory.size() > Session.HISTORY_LIMIT) {
            Session.commandHistory.remove(0);
        }
        view.getSqlHistory().getItems().add(sql);
    }

    private void showResult(QueryModel model) {
        // Stored first, so Export writes exactly what the table is about to show.
        result = model;
        // Old columns are cleared because each result brings its own set of columns.
        view.getResultTable().getColumns().clear();
        for (String column : model.getColumns()) {
            TableColumn<Map<String, Object>, String> tableColumn = new TableColumn<>(column);
            // The lambda captures the column name and looks it up in each row map; Formatter turns
            // a Double 3.0 into 3 and a null into an empty cell.
            tableColumn.setCellValueFactory(cell ->
                    new SimpleStringProperty(Formatter.format(cell.getValue().get(column), column)));
            view.getResultTable().getColumns().add(tableColumn);
        }
        // setAll replaces every row at once, so rows of a previous result never appear under the
        // new columns.
        view.getResultTable().getItems().setAll(model.getRows());
    }

    /**
     * Reads the file chosen in the import popup from its starting cell and inserts every row into
     * the named table of the selected database.
     */
    private void importExcel() {
        // The target database must be chosen before the popup opens.
        if (Session.selectedDatabase == null) {
            Toasts.showWarning(view.getToastPane(), "No database selected");
            return;
        }
        Map<String, String> params = PopupManager.openExcelImportPopup(view.getScene().getWindow());
        // A null map from the popup ends the import without a message.
        if (params == null) return;

        try {
            // The map keys filePath, startCell and tableName carry the popup's inputs; an invalid
            // start cell or a sheet without column names arrives as an IllegalArgumentException,
            // caught below.
            QueryModel data = new ExcelReader().readExcel(new File(params.get("filePath")), params.get("startCell"));
            // The count is the length of the batch result, one entry per spreadsheet row.
            int rows = databaseService.importRows(Session.selectedDatabase, params.get("tableName"), data);
            Toasts.showInfo(view.getToastPane(), rows + " row(s) imported into " + params.get("tableName"));
        } catch (IOException | SQLException | IllegalArgumentException e) {
            Toasts.showError(view.getToastPane(), e.getMessage());
        }
    }

    private void export() {
        // Result stays null until showResult has run once, so this guards an export before any
        // query.
        if (result == null) {
            Toasts.showWarning(view.getToastPane(), "No result to export");
            return;
        }
        FileChooser chooser = new FileChooser();
        // The filters only suggest an extension; export(File) decides the format from the chosen
        // name.
        chooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel (*.xlsx)", "*.xlsx"),
                new FileChooser.ExtensionFilter("CSV (*.csv)", "*.csv"));
        // A null file means the dialog closed without a choice.
        File file = chooser.showSaveDialog(view.getScene().getWindow());
        if (file != null) export(file);
    }

    /**
     * Writes the current result to a .csv file, or else to an .xlsx file whose sheet name is
     * asked for; cancelling that question writes nothing.
     */
    public void export(File file) {
        try {
            // Any name not ending in .csv, case ignored, is written as XLSX: data.CSV gives CSV,
            // while data.txt gives an XLSX workbook.
            if (file.getName().toLowerCase().endsWith(".csv")) {
                writeCsv(file);
            } else {
                String sheetName = PopupManager.askForExcel("Export to Excel", "Sheet name:");
                // Returning here skips the success toast as well.
                if (sheetName == null) return;
                writeXlsx(file, sheetName);
            }
            // Reached only after a write finished without throwing.
            Toasts.showInfo(view.getToastPane(), "Exported to " + file.getName());
        } catch (IOException | IllegalArgumentException e) {
            // An IllegalArgumentException, such as a sheet name the workbook rejects, is reported
            // like an I/O failure.
            Toasts.showError(view.getToastPane(), "Export failed: " + e.getMessage());
        }
    }

    private void writeCsv(File file) throws IOException {
        // PrintWriter creates or truncates the file in UTF-8; try-with-resources flushes and
        // closes it even when a row fails.
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            // The header line goes through the same quoting as the data.
            out.println(csvLine(result.getColumns()));
            for (Map<String, Object> row : result.getRows()) {
                // Values are formatted as in the result table and in column order, so the CSV
                // matches what is shown.
                out.println(csvLine(result.getColumns().stream()
                        .map(column -> Formatter.format(row.get(column), column)).toList()));
            }
        }
    }

    /** A field is quoted, its quotes doubled, where it holds a comma, a quote or a line break. */
    private static String csvLine(List<String> fields) {
        // (?s) lets the dot match line breaks, so a field with a newline anywhere is still quoted;
        // a"b becomes "a""b" and x,y becomes "x,y", while plain text stays unquoted.
        return String.join(",", fields.stream()
                .map(f -> f.matches("(?s).*[,\"\\r\\n].*") ? "\"" + f.replace("\"", "\"\"") + "\"" : f)
                .toList());
    }

    /** Numbers and booleans keep their cell type; every other value is written as its text. */
    private void writeXlsx(File file, String sheetName) throws IOException {
        // The workbook and the stream close together; the file is opened before any sheet is
        // built.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet(sheetName);
            List<String> columns = result.getColumns();
            // Row 0 holds the column names, so data row r goes to sheet row r + 1.
            Row header = sheet.createRow(0);
            for (int c = 0; c < columns.size(); c++) header.createCell(c).setCellValue(columns.get(c));

            for (int r = 0; r < result.getRows().size(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < columns.size(); c++) {
                    Object value = result.getRows().get(r).get(columns.get(c));
                    Cell cell = row.createCell(c);
                    // Numbers are stored as doubles; a null value leaves its cell created but
                    // empty.
                    if (value instanceof Number number) cell.setCellValue(number.doubleValue());
                    else if (value instanceof Boolean bool) cell.setCellValue(bool);
                    else if (value != null) cell.setCellValue(Formatter.format(value, columns.get(c)));
                }
            }
            // The whole workbook is written in one call at the end.
            workbook.write(out);
        }
    }
}
