/*
 * Exercises the Create Table screen against a live PostgreSQL server in both guided and expert
 * mode, and checks each input rule's message. Tests reach the screen through open(). column()
 * fills the whole column form in one FX call and presses Add Column. columns() reads the created
 * table back from information_schema for comparison. Every test that actually creates a table
 * first makes its own database with newDatabase().
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;

import org.fxmisc.richtext.model.StyleSpan;
import org.junit.jupiter.api.Test;

import models.CreateTableModel;
import support.FxTest;
import views.CreateTableView;
import views.MainView;

class CreateTableTest extends FxTest {

    private static CreateTableView open(String database) {
        showApp();
        fx(currentView(MainView.class).getBtnCreateTable()::fire);
        CreateTableView view = currentView(CreateTableView.class);
        // Passing null leaves the database combo unset, which the checks test uses to reach the
        // "No database selected" message.
        if (database != null) fx(() -> view.getDatabaseComboBox().setValue(database));
        return view;
    }

    private static void column(CreateTableView view, String name, String type, String parameter, boolean primaryKey,
                               boolean notNull, String defaultValue) {
        // Every form control is written on each call, so nothing from the previous column carries
        // over; an empty parameter or default is passed as an empty string.
        fx(() -> {
            view.getColumnNameField().setText(name);
            view.getDataTypeComboBox().setValue(type);
            view.getTypeParameterField().setText(parameter);
            view.getPrimaryKeyCheckBox().setSelected(primaryKey);
            view.getNotNullCheckBox().setSelected(notNull);
            view.getDefaultValueField().setText(defaultValue);
        });
        fx(view.getAddColumnButton()::fire);
    }

    /** name, type, nullable and default of each column, in order. */
    private static List<String> columns(String database, String table) throws Exception {
        List<String> columns = new ArrayList<>();
        try (Connection conn = connect(database);
             ResultSet rs = conn.createStatement().executeQuery(
                     "SELECT column_name, data_type, character_maximum_length, is_nullable, column_default "
                             + "FROM information_schema.columns WHERE table_name = '" + table + "' ORDER BY ordinal_position")) {
            while (rs.next()) {
                // Five values are joined with spaces, and SQL NULLs turn into the word null
                // through string concatenation. For example, "name character varying 50 NO null"
                // is a VARCHAR(50) NOT NULL column with no default.
                columns.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
            }
        }
        return columns;
    }

    @Test
    void guidedModeCreatesTheTableAndShowTablesListsIt() throws Exception {
        String database = newDatabase();
        CreateTableView view = open(database);
        fx(() -> view.getTableNameField().setText("people"));
        column(view, "id", "SERIAL", "", true, false, "");
        // With SERIAL still chosen in the type box, the parameter field stays disabled after the
        // column is added.
        assertTrue(get(view.getTypeParameterField()::isDisabled));
        column(view, "name", "VARCHAR", "50", false, true, "");
        column(view, "born", "DATE", "", false, false, "CURRENT_DATE");
        assertEquals(3, get(view.getColumnTableView().getItems()::size));

        fx(view.getCreateTableButton()::fire);
        assertTrue(reply("OK").contains("Table \"people\" created"));
        // SERIAL comes back as integer with a nextval default on people_id_seq and as NOT NULL,
        // although notNull was false for it. The primary key flag is not in this view, so it is
        // counted separately below.
        assertEquals(List.of(
                "id integer null NO nextval('people_id_seq'::regclass)",
                "name character varying 50 NO null",
                "born date null YES CURRENT_DATE"), columns(database, "people"));
        try (Connection conn = connect(database);
             ResultSet rs = conn.createStatement().executeQuery(
                     "SELECT count(*) FROM information_schema.table_constraints WHERE table_name = 'people' AND constraint_type = 'PRIMARY KEY'")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }

        fx(view.getShowTablesButton()::fire);
        // Only the new table is listed, since the database was created empty for this test.
        ListView<?> tables = find(window("Existing Tables").getScene().getRoot(), ListView.class, _ -> true);
        assertEquals(List.of("people"), get(tables::getItems));
    }

    @Test
    void addColumnAndCreateTableChecksGiveTheirMessages() {
        CreateTableView view = open(null);
        column(view, "id", "INTEGER", "", false, false, "");
        // Adding a column checks the database first, then the table name, so this column is
        // refused for the missing database.
        assertTrue(reply("OK").contains("No database selected"));

        fx(() -> view.getDatabaseComboBox().setValue("postgres"));
        column(view, "id", "INTEGER", "", false, false, "");
        // With a database but still no table name, the same column now gets the table-name
        // message.
        assertTrue(reply("OK").contains("No table name was created"));

        fx(() -> view.getTableNameField().setText("checks"));
        fx(view.getCreateTableButton()::fire);
        // Create Table with a name but an empty column list is refused before anything reaches the
        // server.
        assertTrue(reply("OK").contains("Please add at least one column"));
        column(view, "", "INTEGER", "", false, false, "");
        assertTrue(reply("OK").contains("Column name cannot be empty"));
        column(view, "id", "-- Type --", "", false, false, "");
        assertTrue(reply("OK").contains("Select data type"));
        column(view, "id", "VARCHAR", "", false, false, "");
        assertTrue(reply("OK").contains("Specify length of VARCHAR"));
        column(view, "id", "INTEGER", "", false, false, "");
        column(view, "ID", "TEXT", "", false, false, "");
        // Column names are compared without case, so ID clashes with id; the list keeps only the
        // first column, as the size check shows.
        assertTrue(reply("OK").contains("already exists: ID"));
        assertEquals(1, get(view.getColumnTableView().getItems()::size));

        fx(() -> view.getTableNameField().clear());
        // With a column present but the name cleared, Create Table gives a different message from
        // the one Add Column gave.
        fx(view.getCreateTableButton()::fire);
        assertTrue(reply("OK").contains("No table name available"));
    }

    @Test
    void cellEditsReachTheTableAndRowsCanBeBlankedOrDropped() throws Exception {
        String database = newDatabase();
        CreateTableView view = open(database);
        fx(() -> view.getTableNameField().setText("edited"));
        column(view, "code", "VARCHAR", "5", false, false, "'abc'");
        column(view, "gone", "INTEGER", "", false, false, "");

        // edit() opens the name cell of row 0, find picks its visible TextField editor, and the
        // ActionEvent commits the new text "label".
        fx(() -> view.getColumnTableView().edit(0, view.getColumnNameColumn()));
        TextField name = find(view.getColumnTableView(), TextField.class, TextField::isVisible);
        fx(() -> { name.setText("label"); name.fireEvent(new javafx.event.ActionEvent()); });

        fx(() -> view.getColumnTableView().edit(0, view.getDefaultValueColumn()));
        // The default-value cell in edit shows a × button that blanks the default, leaving an
        // empty string in the row's model.
        fx(button(view.getColumnTableView(), "\u00d7")::fire);
        CreateTableModel first = view.getColumnTableView().getItems().get(0);
        assertEquals("", first.defaultValueProperty().get());

        // Each row has an X button; the filter keeps the one whose TableCell, two parents up, sits
        // at index 1, so the second column "gone" is dropped.
        fx(find(view.getColumnTableView(), Button.class,
                b -> "X".equals(b.getText()) && ((TableCell<?, ?>) b.getParent().getParent()).getIndex() == 1)::fire);
        assertEquals(List.of("label"), get(() -> view.getColumnTableView().getItems().stream()
                .map(CreateTableModel::getColumnName).toList()));

        fx(view.getCreateTableButton()::fire);
        reply("OK");
        // The renamed column reaches the database as label, VARCHAR(5), nullable, and with no
        // default, since its 'abc' default was blanked.
        assertEquals(List.of("label character varying 5 YES null"), columns(database, "edited"));
    }

    @Test
    void expertModeRunsAllowedSqlAndRefusesTheRest() throws Exception {
        String database = newDatabase();
        CreateTableView view = open(database);
        // Expert mode swaps the two panes and disables the table name field, as the next three
        // checks show.
        fx(view.getExpertModeButton()::fire);
        assertTrue(get(view.getExpertModePane()::isVisible));
        assertFalse(get(view.getGuidedModePane()::isVisible));
        assertTrue(get(view.getTableNameField()::isDisabled));

        String create = "CREATE TABLE orders (id SERIAL PRIMARY KEY, total NUMERIC(8,2))";
        fx(() -> view.getExpertCodeArea().replaceText(create));
        // The first six characters, CREATE, carry a style containing "keyword", so syntax
        // highlighting has run over the replaced text.
        assertTrue(get(() -> view.getExpertCodeArea().getStyleSpans(0, 6).stream()
                .map(StyleSpan::getStyle).toList()).toString().contains("keyword"));
        fx(view.getExecuteExpertSQLButton()::fire);
        assertTrue(reply("OK").contains("Table command successfull"));
        // A successful command empties the code area.
        assertEquals("", get(view.getExpertCodeArea()::getText));
        assertEquals(2, columns(database, "orders").size());

        fx(() -> view.getExpertCodeArea().replaceText(create));
        fx(view.getExecuteExpertSQLButton()::fire);
        // Rerunning the same CREATE reaches the server and is reported as already existing.
        assertTrue(reply("OK").contains("already exists"));
        fx(() -> view.getExpertCodeArea().replaceText(create + ";"));
        fx(view.getExecuteExpertSQLButton()::fire);
        // A trailing semicolon and a DROP are both refused as Invalid Input, as is an empty area
        // after that. The unchanged count of 2 columns shows that none of them touched orders.
        assertTrue(reply("OK").startsWith("Invalid Input"));
        fx(() -> view.getExpertCodeArea().replaceText("DROP TABLE orders"));
        fx(view.getExecuteExpertSQLButton()::fire);
        assertTrue(reply("OK").startsWith("Invalid Input"));
        fx(() -> view.getExpertCodeArea().clear());
        fx(view.getExecuteExpertSQLButton()::fire);
        assertTrue(reply("OK").contains("Enter SQL command"));
        assertEquals(2, columns(database, "orders").size());
    }
}
