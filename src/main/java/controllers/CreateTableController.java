/*
 * Connects a CreateTableView to table-creation logic in two modes. In guided mode, form fields
 * build rows in an observable list that an editable table displays. In expert mode, raw SQL typed
 * into a highlighted code area is sent as is. The constructor sets up every widget before
 * attaching button handlers. createTable and executeExpertSQL both require
 * Session.selectedDatabase to be non-null. columnData is the shared state: addColumn appends to
 * it, the row delete buttons remove from it, and a successful createTable clears it.
 */
package controllers;

import java.sql.SQLException;
import java.util.function.Function;

import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import managers.AlertsManager;
import managers.PopupManager;

import models.CreateTableModel;

import navigation.ViewFactory;
import navigation.ViewSwitcher;

import org.fxmisc.richtext.CodeArea;

import services.DatabaseSelector;
import services.DatabaseService;
import services.Table;

import session.Session;

import utils.SQLHighlighter;

import views.CreateTableView;

/**
 * Owns the list of pending column definitions and routes every button of the view to one of its
 * methods; all work runs on the JavaFX thread inside event handlers.
 */
public class CreateTableController {
    private final CreateTableView view;
    private final DatabaseSelector selectorService = new DatabaseSelector();
    /**
     * Backing list of the column table, in the order columns were added; the same list object is
     * handed to Table.createTable, so its order is the order passed on.
     */
    private final ObservableList<CreateTableModel> columnData = FXCollections.observableArrayList();
    private final DatabaseService databaseService = new DatabaseService();
    private final Table tableService = new Table();

    /**
     * initialize must run before initActions, and inside initialize setupTableView must precede
     * addDeleteColumn, because setupTableView replaces all table columns with setAll and would
     * otherwise drop the delete column.
     */
    public CreateTableController(CreateTableView view) {
        this.view = view;
        initialize();
        initActions();
    }

    private void initActions() {
        view.getAddColumnButton().setOnAction(e -> addColumn());
        view.getCreateTableButton().setOnAction(e -> createTable());
        view.getExecuteExpertSQLButton().setOnAction(e -> executeExpertSQL());
        view.getExpertModeButton().setOnAction(e -> toggleExpertMode());
        view.getShowTablesButton().setOnAction(e -> PopupManager.openTableListPopup());
        view.getBackButton().setOnAction(e -> backToMain());

        // Clicking anywhere outside the column table and the code area clears row selection, sets
        // the focused row to -1 (none) and moves focus to the view itself, so no cell stays
        // highlighted.
        view.setOnMouseClicked(event -> {
            Node target = (Node) event.getTarget();
            boolean insideTable = isInside(target, view.getColumnTableView());
            boolean insideCodeArea = isInside(target, view.getExpertCodeArea());

            if (!insideTable && !insideCodeArea) {
                view.getColumnTableView().getSelectionModel().clearSelection();
                view.getColumnTableView().getFocusModel().focus(-1);
                view.requestFocus();
            }
        });
    }

    private void initialize() {
        setupExpertCodeArea();
        setupDataTypeComboBox();
        setupTableView();
        addDeleteColumn();
        setupDatabaseSelector();
    }

    /**
     * A failed load only shows an error; the selection handler below is still installed, so the
     * combo box stays usable with whatever items it holds.
     */
    private void setupDatabaseSelector() {
        try {
            selectorService.populate(view.getDatabaseComboBox(), databaseService);
        } catch (SQLException e) {
            AlertsManager.showError("Error", "Databases could not be loaded:\n" + e.getMessage());
        }
        view.getDatabaseComboBox().setOnAction(e -> selectorService.handleSelection(view.getDatabaseComboBox()));
    }

    /**
     * The first entry is a placeholder that stays selected after every reset; addColumn rejects it
     * as "no type chosen".
     */
    private void setupDataTypeComboBox() {
        ObservableList<String> types = FXCollections.observableArrayList();
        types.add("-- Type --");
        types.addAll(Table.POSTGRES_TYPES);
        view.getDataTypeComboBox().setItems(types);
        view.getDataTypeComboBox().getSelectionModel().selectFirst();

        view.getDataTypeComboBox().setOnAction(e -> {
            String selected = view.getDataTypeComboBox().getValue();
            // The parameter field is enabled only when Table.needsParameter accepts the chosen
            // type, and it is disabled again when the placeholder or another type is picked.
            boolean parameterNeeded = selected != null && Table.needsParameter(selected);
            view.getTypeParameterField().setDisable(!parameterNeeded);
        });
    }

    /**
     * Each cell value factory returns the model's own property, so checkbox cells read and write
     * the row model directly, with no separate commit step.
     */
    private void setupTableView() {
        TableView<CreateTableModel> tableView = view.getColumnTableView();
        tableView.setEditable(true);
        tableView.setPlaceholder(new Label("No columns added yet"));

        view.getColumnNameColumn().setCellValueFactory(cellData -> cellData.getValue().columnNameProperty());
        view.getColumnNameColumn().setCellFactory(TextFieldTableCell.forTableColumn());
        view.getColumnNameColumn().setEditable(true);

        view.getDataTypeColumn().setCellValueFactory(cellData -> cellData.getValue().fullTypeProperty());
        view.getDataTypeColumn().setCellFactory(TextFieldTableCell.forTableColumn());
        view.getDataTypeColumn().setEditable(true);

        view.getPrimaryKeyColumn().setText("Primary Key");
        view.getPrimaryKeyColumn().setCellValueFactory(cellData -> cellData.getValue().primaryKeyProperty());
        view.getPrimaryKeyColumn().setCellFactory(CheckBoxTableCell.forTableColumn(view.getPrimaryKeyColumn()));
        view.getPrimaryKeyColumn().setEditable(true);

        view.getNotNullColumn().setText("Not Null");
        view.getNotNullColumn().setCellValueFactory(cellData -> cellData.getValue().notNullProperty());
        view.getNotNullColumn().setCellFactory(CheckBoxTableCell.forTableColumn(view.getNotNullColumn()));
        view.getNotNullColumn().setEditable(true);

        view.getUniqueColumn().setText("Unique");
        view.getUniqueColumn().setCellValueFactory(cellData -> cellData.getValue().uniqueProperty());
        view.getUniqueColumn().setCellFactory(CheckBoxTableCell.forTableColumn(view.getUniqueColumn()));
        view.getUniqueColumn().setEditable(true);

        view.getDefaultValueColumn().setCellValueFactory(cellData -> cellData.getValue().defaultValueProperty());
        view.getDefaultValueColumn().setCellFactory(
                col -> createDeletableTextCell(
                        CreateTableModel::defaultValueProperty));
        view.getDefaultValueColumn().setEditable(true);

        view.getConstraint1Column().setCellValueFactory(cellData -> cellData.getValue().constraint1Property());
        view.getConstraint1Column().setCellFactory(
                col -> createDeletableTextCell(
                        CreateTableModel::constraint1Property));
        view.getConstraint1Column().setEditable(true);

        view.getConstraint2Column().setCellValueFactory(cellData -> cellData.getValue().constraint2Property());
        view.getConstraint2Column().setCellFactory(
                col -> createDeletableTextCell(
                        CreateTableModel::constraint2Property));
        view.getConstraint2Column().setEditable(true);

        // setAll discards any columns the view already attached and installs exactly those from
        // getAllColumns, in that order.
        view.getColumnTableView().getColumns().setAll(view.getAllColumns());

        // This listener fires only when the items list is replaced, not when rows are added or
        // removed; it is attached before setItems so that the call below triggers one resize pass.
        view.getColumnTableView().itemsProperty().addListener((obs, oldVal, newVal) -> {
            autoResizeColumns();
        });

        tableView.setItems(columnData);
        tableView.setEditable(true);
    }

    /**
     * Builds a text cell whose editor overlays a small × button on the right of a text field;
     * pressing it empties the bound string property of that row. propertyFunction selects which
     * property of CreateTableModel the cell writes to.
     */
    private TableCell<CreateTableModel, String> createDeletableTextCell(Function<CreateTableModel, StringProperty> propertyFunction) {
        return new TableCell<>() {
            private final TextField textField = new TextField();
            private final Button deleteButton = new Button("×");
            private final StackPane editor = new StackPane();

            {
                // The button is kept out of focus traversal, so tabbing out of the text field does
                // not stop on it, and the focus-loss commit below still runs.
                deleteButton.getStyleClass().add("delete-button");
                deleteButton.setFocusTraversable(false);

                deleteButton.setOnAction(event -> {
                    // Reused cells can carry an index of -1 or one past the list, so the index is
                    // checked before looking up the row model.
                    if (getIndex() >= 0 && getIndex() < getTableView().getItems().size()) {
                        CreateTableModel model = getTableView().getItems().get(getIndex());
                        propertyFunction.apply(model).set("");
                        // cancelEdit runs first so that isEditing is false; the updateItem call
                        // with "" then takes the plain-text branch and shows the emptied value at
                        // once.
                        cancelEdit();
                        updateItem("", false);
                    }
                    event.consume();
                });

                // Committing when focus is lost keeps the typed text when the user clicks
                // elsewhere, instead of dropping it as a cancelled edit.
                textField.focusedProperty().addListener((obs, wasFocused, isFocused) -> {
                    if (!isFocused && isEditing()) {
                        commitEdit(textField.getText());
                    }
                });

                textField.setOnAction(event -> commitEdit(textField.getText()));

                StackPane.setAlignment(deleteButton, Pos.CENTER_RIGHT);
                StackPane.setMargin(deleteButton, new Insets(0, 4, 0, 0));
                editor.getChildren().addAll(textField, deleteButton);
            }

            @Override
            public void startEdit() {
                // Empty rows past the last item have no model to edit.
                if (isEmpty()) return;

                super.startEdit();
                textField.setText(getItem());
                setText(null);
                setGraphic(editor);
                textField.requestFocus();
                textField.selectAll();
            }

            @Override
            public void cancelEdit() {
                super.cancelEdit();
                setText(getItem());
                setGraphic(null);
            }

            @Override
            public void commitEdit(String newValue) {
                // super.commitEdit fires the column's edit-commit event, and the value is then
                // also written straight into the model property, so the row is updated even if no
                // commit handler does it.
                super.commitEdit(newValue);
                if (getIndex() >= 0 && getIndex() < getTableView().getItems().size()) {
                    CreateTableModel model = getTableView().getItems().get(getIndex());
                    propertyFunction.apply(model).set(newValue);
                }
                setText(newValue);
                setGraphic(null);
            }

            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);

                // Three display states: empty shows nothing, editing shows the text field with ×
                // button, and otherwise the plain value text is shown.
                if (empty) {
                    setText(null);
                    setGraphic(null);
                } else if (isEditing()) {
                    textField.setText(item);
                    setText(null);
                    setGraphic(editor);
                } else {
                    setText(item);
                    setGraphic(null);
                }
            }
        };
    }

    private void setupExpertCodeArea() {
        CodeArea codeArea = view.getExpertCodeArea();

        // Paragraph indices start at zero, so one is added; "%4d" pads to four characters, for
        // example index 9 becomes "  10". The 40-pixel right padding separates the numbers from
        // the SQL text.
        codeArea.setParagraphGraphicFactory(line -> {
            Label lineNo = new Label(String.format("%4d", line + 1));
            StackPane spacer = new StackPane(lineNo);
            spacer.setPadding(new Insets(0, 40, 0, 0));
            return spacer;
        });

        codeArea.textProperty().addListener((obs, oldText, newText) -> {
            // The whole text is re-highlighted from offset 0 on every change. The placeholder
            // label shows whenever the text becomes empty, including when clear() runs after a
            // successful command.
            codeArea.setStyleSpans(0, SQLHighlighter.computeHighlighting(newText));
            view.getExpertPlaceholderLabel().setVisible(newText.isEmpty());
        });

        codeArea.focusedProperty().addListener((obs, oldVal, newVal) -> {
            // While the area has focus and is empty the placeholder is hidden so the caret is not
            // covered. Losing focus while still empty shows it again.
            if (newVal && codeArea.getText().isEmpty()) {
                view.getExpertPlaceholderLabel().setVisible(false);
            } else if (!newVal && codeArea.getText().isEmpty()) {
                view.getExpertPlaceholderLabel().setVisible(true);
            }
        });
    }

    public void executeExpertSQL() {
        String sql = view.getExpertCodeArea().getText().trim();

        // Text is trimmed first, so input made only of whitespace counts as empty.
        if (sql.isEmpty()) {
            AlertsManager.showAlert(Alert.AlertType.WARNING, "Input Error", "Enter SQL command");
            return;
        }

        if (Session.selectedDatabase == null) {
            AlertsManager.showAlert(Alert.AlertType.ERROR, "Error", "No database selected");
            return;
        }

        try {
            String result = tableService.ExpertSQL(Session.selectedDatabase, sql);

            // A null result means the command succeeded; any other string is treated as the error
            // message to show. The code area is cleared only on success, so failed SQL stays for
            // correction.
            if (result == null) {
                AlertsManager.showAlert(Alert.AlertType.INFORMATION, "Success", "Table command successfull");
                view.getExpertCodeArea().clear();
            } else {
                AlertsManager.showAlert(Alert.AlertType.ERROR, "Error", result);
            }

        } catch (IllegalArgumentException e) {
            AlertsManager.showAlert(Alert.AlertType.ERROR, "Invalid Input", e.getMessage());
        } catch (Exception e) {
            AlertsManager.showAlert(Alert.AlertType.ERROR, "Unknown Error", "An unexpected error has occured");
        }
    }

    private void toggleExpertMode() {
        // The current visibility of the expert pane decides the direction: a hidden pane means
        // expert mode is being switched on.
        boolean expertModeActive = !view.getExpertModePane().isVisible();

        view.getExpertModePane().setVisible(expertModeActive);
        // Each pane's managed flag is set together with its visibility, so the hidden pane also
        // gives up its layout space.
        view.getExpertModePane().setManaged(expertModeActive);

        view.getGuidedModePane().setVisible(!expertModeActive);
        view.getGuidedModePane().setManaged(!expertModeActive);

        view.getExpertModeButton().setText(expertModeActive ? "Guided Mode" : "Expert Mode");

        // executeExpertSQL does not read the table name field, so it is disabled and dimmed to
        // half opacity while expert mode is active.
        view.getTableNameField().setDisable(expertModeActive);
        view.getTableNameField().setOpacity(expertModeActive ? 0.5 : 1.0);
    }

    public void addColumn() {
        String name = view.getColumnNameField().getText().trim();
        String type = view.getDataTypeComboBox().getValue();
        String parameter = view.getTypeParameterField().getText().trim();
        String selectedDB = view.getDatabaseComboBox().getValue();
        String tableName = view.getTableNameField().getText().trim();

        // This checks the combo box text rather than Session, so "-- Select --" or no value stops
        // the add even if a database is stored in the session.
        if (selectedDB == null || selectedDB.equals("-- Select --")) {
            AlertsManager.showAlert(Alert.AlertType.WARNING, "Warning", "No database selected");
            return;
        }

        if (tableName.isEmpty()) {
            AlertsManager.showAlert(Alert.AlertType.WARNING, "Warning", "No table name was created");
            return;
        }


        if (name.isEmpty()) {
            AlertsManager.showAlert(Alert.AlertType.WARNING, "Warning", "Column name cannot be empty");
            return;
        }

        if (type == null || type.equals("-- Type --")) {
            AlertsManager.showAlert(Alert.AlertType.WARNING, "Warning", "Select data type");
            return;
        }

        // Of the types, only VARCHAR is required here to have a parameter; for example, VARCHAR
        // with an empty field is rejected.
        if (type.equals("VARCHAR") && (parameter == null || parameter.isEmpty())) {
            AlertsManager.showAlert(Alert.AlertType.ERROR, "Error", "Specify length of VARCHAR");
            return;
        }

        // Names are compared ignoring case, so adding "ID" when "id" exists is rejected. Names
        // changed later by editing a cell are not checked again.
        boolean exists = columnData.stream()
                .anyMatch(c -> c.getColumnName().equalsIgnoreCase(name));
        if (exists) {
            AlertsManager.showAlert(Alert.AlertType.ERROR, "Error", "A column with this name already exists: " + name);
            return;
        }

        // Arguments follow the CreateTableModel constructor order: name, type, parameter, the
        // three flags, default value, then the two constraints.
        columnData.add(new CreateTableModel(
                name,
                type,
                parameter,
                view.getPrimaryKeyCheckBox().isSelected(),
                view.getNotNullCheckBox().isSelected(),
                view.getUniqueCheckBox().isSelected(),
                view.getDefaultValueField().getText().trim(),
                view.getConstraint1Field().getText().trim(),
                view.getConstraint2Field().getText().trim()
        ));

        // Only the per-column fields are reset; the database and table name stay as they were so
        // further columns can be added to the same table.
        view.getColumnNameField().clear();
        view.getDataTypeComboBox().getSelectionModel().selectFirst();
        view.getTypeParameterField().clear();
        view.getPrimaryKeyCheckBox().setSelected(false);
        view.getNotNullCheckBox().setSelected(false);
        view.getUniqueCheckBox().setSelected(false);
        view.getDefaultValueField().clear();
        view.getConstraint1Field().clear();
        view.getConstraint2Field().clear();
    }


    /**
     * Validates the session database, the table name and that at least one column exists, in that
     * order, then passes the whole column list to Table.createTable.
     */
    public void createTable() {
        String tableName = view.getTableNameField().getText().trim();

        if (Session.selectedDatabase == null) {
            AlertsManager.showAlert(Alert.AlertType.ERROR, "Error", "No database selected");
            return;
        }

        if (tableName.isEmpty()) {
            AlertsManager.showAlert(Alert.AlertType.WARNING, "Warning", "No table name available");
            return;
        }

        if (columnData.isEmpty()) {
            AlertsManager.showAlert(Alert.AlertType.WARNING, "Warning", "Please add at least one column");
            return;
        }

        try {
            String error = tableService.createTable(
                    Session.selectedDatabase,
                    tableName,
                    columnData
            );

            // A null return means success; on success the table name, every row and the column
            // form are all reset for the next table.
            if (error == null) {
                AlertsManager.showAlert(Alert.AlertType.INFORMATION, "Success", "Table \"" + tableName + "\" created in database \"" + Session.selectedDatabase + "\".");

                view.getTableNameField().clear();
                columnData.clear();

                view.getColumnNameField().clear();
                view.getDataTypeComboBox().getSelectionModel().selectFirst();
                view.getTypeParameterField().clear();
                view.getPrimaryKeyCheckBox().setSelected(false);
                view.getNotNullCheckBox().setSelected(false);
                view.getUniqueCheckBox().setSelected(false);
                view.getDefaultValueField().clear();
                view.getConstraint1Field().clear();
                view.getConstraint2Field().clear();

            } else {
                AlertsManager.showAlert(Alert.AlertType.ERROR, "Error", error);
            }

        } catch (Exception e) {
            AlertsManager.showAlert(Alert.AlertType.ERROR, "Database Error", "Error creating table:\n" + e.getMessage());
        }
    }

    /**
     * Adds a trailing column of per-row remove buttons; the check on the header text "Delete"
     * makes a repeated call add nothing.
     */
    private void addDeleteColumn() {
        boolean deleteColumnExists = view.getColumnTableView().getColumns().stream()
                .anyMatch(col -> "Delete".equals(col.getText()));

        if (deleteColumnExists) return;

        // The column type is Void because its cells hold no value; only the empty flag in
        // updateItem decides whether a button is shown.
        TableColumn<CreateTableModel, Void> deleteColumn = new TableColumn<>("Delete");

        Callback<TableColumn<CreateTableModel, Void>, TableCell<CreateTableModel, Void>> cellFactory =
                param -> new TableCell<>() {
                    private final Button deleteButton = new Button("X");

                    {
                        deleteButton.setOnAction(event -> {
                            // The row is found through the cell's current index and removed from
                            // the table's items, which is the columnData list itself.
                            CreateTableModel item = getTableView().getItems().get(getIndex());
                            getTableView().getItems().remove(item);
                        });
                        deleteButton.getStyleClass().add("delete-button");
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // A new wrapper is created on each update and the same button is moved
                            // into it.
                            StackPane wrapper = new StackPane(deleteButton);
                            setGraphic(wrapper);
                        }
                    }
                };

        deleteColumn.setCellFactory(cellFactory);
        view.getColumnTableView().getColumns().add(deleteColumn);
    }

    /**
     * Walks up the parent chain from target and returns true if container is reached; it returns
     * false once the scene-graph root's null parent is hit.
     */
    private boolean isInside(Node target, Node container) {
        while (target != null) {
            if (target == container) return true;
            target = target.getParent();
        }
        return false;
    }

    private void autoResizeColumns() {
        for (TableColumn<?, ?> column : view.getColumnTableView().getColumns()) {
            // Widths never drop below 100; for example, a column measured at 0 before the first
            // layout gets a preferred width of 100.
            column.setPrefWidth(Math.max(100, column.getWidth()));
        }
    }

    /**
     * Does the same as the show-tables button handler wired in initActions.
     */
    public void showTables() {
        PopupManager.openTableListPopup();
    }

    public void backToMain() {
        ViewSwitcher.switchTo(ViewFactory.mainView());
    }
}
