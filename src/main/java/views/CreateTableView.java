package views;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import models.CreateTableModel;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;

/**
 * View for creating tables either in guided mode or expert mode.
 */
public class CreateTableView extends BorderPane {

    private final TextField tableNameField = new TextField();
    private final TextField columnNameField = new TextField();

    private final ComboBox<String> databaseComboBox = new ComboBox<>();
    private final ComboBox<String> dataTypeComboBox = new ComboBox<>();
    private final TextField typeParameterField = new TextField();

    private final CheckBox primaryKeyCheckBox = new CheckBox();
    private final CheckBox notNullCheckBox = new CheckBox();
    private final CheckBox uniqueCheckBox = new CheckBox();

    private final TextField defaultValueField = new TextField();
    private final TextField constraint1Field = new TextField();
    private final TextField constraint2Field = new TextField();

    private final Button showTablesButton = new Button("Show Tables");
    private final Button expertModeButton = new Button("Expert Mode");
    private final Button addColumnButton = new Button("Add Column to Table");
    private final Button createTableButton = new Button("Create Table");
    private final Button executeExpertSQLButton = new Button("Execute");
    private final Button backButton = new Button("Back to Dashboard");

    private final TableView<CreateTableModel> columnTableView = new TableView<>();

    private final TableColumn<CreateTableModel, String> columnNameColumn = new TableColumn<>("Column Name");
    private final TableColumn<CreateTableModel, String> dataTypeColumn = new TableColumn<>("Data Type");
    private final TableColumn<CreateTableModel, Boolean> primaryKeyColumn = new TableColumn<>("Primary Key");
    private final TableColumn<CreateTableModel, Boolean> notNullColumn = new TableColumn<>("Not Null");
    private final TableColumn<CreateTableModel, Boolean> uniqueColumn = new TableColumn<>("Unique");
    private final TableColumn<CreateTableModel, String> defaultValueColumn = new TableColumn<>("Default");
    private final TableColumn<CreateTableModel, String> constraint1Column = new TableColumn<>("Constraint 1");
    private final TableColumn<CreateTableModel, String> constraint2Column = new TableColumn<>("Constraint 2");

    private final VBox expertModePane = new VBox(10);
    private final CodeArea expertCodeArea = new CodeArea();
    private final VBox guidedModePane = new VBox(10);
    /**
     * Text block, so the common indentation is stripped from every line. The label only sits on
     * top of the editor as a hint, and the code that hides it lives elsewhere.
     */
    private final Label expertPlaceholderLabel = new Label("""
                Here you can create tables and their columns
                Example:
                CREATE TABLE customs (
                    id SERIAL PRIMARY KEY,
                    name VARCHAR(100) NOT NULL
                )
                Please remember NOT to end commands with semicolons!
            """);

    public CreateTableView() {
        buildUI();
    }

    /**
     * Builds the main user interface of the view.
     * Componets include selection of database, table name, columns, mode toggle,
     * and control buttons.
     */
    private void buildUI() {

        // Preferred widths in pixels for the form fields. They are starting sizes only, because
        // every field box also grows with HBox.setHgrow.
        double defaultWidth = 175;
        double paramWidth = 200;
        double normalWidth = 250;
        double dbWidth = 300;

        // TOP BANNER
        Label title = new Label("Create Table");
        title.getStyleClass().add("banner");
        StackPane topPane = new StackPane(title);
        topPane.setPadding(new Insets(30, 0, 20, 0));
        setTop(topPane);

        VBox centerPane = new VBox(10);
        centerPane.getStyleClass().add("table-box");
        centerPane.setAlignment(Pos.TOP_CENTER);
        setCenter(centerPane);

        // TABLE ACTION BAR – rows: table name + db selection
        VBox dbField = buildFormField("1. Select Database", databaseComboBox);
        databaseComboBox.getStyleClass().add("createTable-selector");
        databaseComboBox.setPrefWidth(dbWidth);
        HBox.setHgrow(dbField, Priority.ALWAYS);

        VBox tableField = buildFormField("2. Create Table Name", tableNameField);
        tableNameField.setPromptText("e.g. customs");
        tableNameField.getStyleClass().add("table-field");
        tableField.setPrefWidth(normalWidth);
        HBox.setHgrow(tableField, Priority.ALWAYS);

        VBox showTablesField = buildFormField("Existing Tables", showTablesButton);
        showTablesButton.getStyleClass().add("dark-button");
        showTablesField.setPrefWidth(normalWidth);
        HBox.setHgrow(showTablesField, Priority.ALWAYS);

        VBox modeField = buildFormField("Switch to", expertModeButton);
        expertModeButton.getStyleClass().add("dark-button");
        modeField.setPrefWidth(normalWidth);
        HBox.setHgrow(modeField, Priority.ALWAYS);

        HBox selectionRow = new HBox(10, dbField, tableField, showTablesField, modeField);
        selectionRow.setAlignment(Pos.CENTER);
        selectionRow.setMaxWidth(Double.MAX_VALUE);

        // COLUMN INPUT CARD
        VBox columnInputCard = new VBox(10);
        columnInputCard.setAlignment(Pos.TOP_CENTER);
        columnInputCard.setMaxWidth(Double.MAX_VALUE);
        VBox.setVgrow(columnInputCard, Priority.NEVER);

        // COLUMN INPUT ROW 1 – column name, data type, constraints
        VBox colNameField = buildFormField("Column Name", columnNameField);
        columnNameField.setPromptText("...column");
        columnNameField.getStyleClass().add("table-field");
        colNameField.setPrefWidth(normalWidth);
        HBox.setHgrow(colNameField, Priority.ALWAYS);

        VBox dataTypeField = buildFormField("Data Type", dataTypeComboBox);
        dataTypeComboBox.getStyleClass().add("createTable-selector");
        dataTypeField.setPrefWidth(normalWidth);
        HBox.setHgrow(dataTypeField, Priority.ALWAYS);

        VBox typeParamField = buildFormField("Parameter", typeParameterField);
        typeParameterField.setPromptText("...parameter");
        typeParameterField.getStyleClass().add("table-field");
        typeParameterField.setAlignment(Pos.CENTER);
        // Starts disabled and is enabled elsewhere. The view itself has no rule for which data
        // types accept a parameter.
        typeParameterField.setDisable(true);
        typeParamField.setPrefWidth(paramWidth);
        HBox.setHgrow(typeParamField, Priority.ALWAYS);

        VBox pkField = buildFormField("PK", primaryKeyCheckBox);
        primaryKeyCheckBox.setTooltip(new Tooltip("Primary Key"));
        primaryKeyCheckBox.getStyleClass().add("table-checkbox");

        VBox nnField = buildFormField("NN", notNullCheckBox);
        notNullCheckBox.setTooltip(new Tooltip("Not Null"));
        notNullCheckBox.getStyleClass().add("table-checkbox");

        VBox unField = buildFormField("UN", uniqueCheckBox);
        uniqueCheckBox.setTooltip(new Tooltip("Unique"));
        uniqueCheckBox.getStyleClass().add("table-checkbox");

        VBox defaultField = buildFormField("Default", defaultValueField);
        defaultValueField.setPromptText("...value");
        defaultValueField.getStyleClass().add("table-field");
        defaultValueField.setAlignment(Pos.CENTER);
        defaultField.setPrefWidth(defaultWidth);
        HBox.setHgrow(defaultField, Priority.ALWAYS);

        VBox constraint1FieldBox = buildFormField("Constraint 1", constraint1Field);
        constraint1Field.setPromptText("...constraint");
        constraint1Field.getStyleClass().add("table-field");
        constraint1Field.setPrefWidth(normalWidth);
        HBox.setHgrow(constraint1FieldBox, Priority.ALWAYS);

        VBox constraint2FieldBox = buildFormField("Constraint 2", constraint2Field);
        constraint2Field.setPromptText("...constraint");
        constraint2Field.getStyleClass().add("table-field");
        constraint2Field.setPrefWidth(normalWidth);
        HBox.setHgrow(constraint2FieldBox, Priority.ALWAYS);

        // TABLE ROW
        HBox inputRow = new HBox(10,
                colNameField, dataTypeField, typeParamField,
                pkField, nnField, unField, defaultField,
                constraint1FieldBox, constraint2FieldBox);
        inputRow.setAlignment(Pos.CENTER);
        inputRow.setMaxWidth(Double.MAX_VALUE);

        // PREVIEW AREA WITH TABLE VIEW
        VBox.setVgrow(columnTableView, Priority.ALWAYS);
        // Stretches the columns to fill the table, with any leftover width going to the last
        // column, so the preferred widths below are only a starting point.
        columnTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        // === Set initial column widths ===
        columnNameColumn.setPrefWidth(200);
        dataTypeColumn.setPrefWidth(150);
        primaryKeyColumn.setPrefWidth(75);
        notNullColumn.setPrefWidth(75);
        uniqueColumn.setPrefWidth(75);
        defaultValueColumn.setPrefWidth(75);
        constraint1Column.setPrefWidth(200);
        constraint2Column.setPrefWidth(200);

        // === EXPERT MODE ===
        expertPlaceholderLabel.setMouseTransparent(true);
        expertPlaceholderLabel.setWrapText(true);
        executeExpertSQLButton.getStyleClass().add("action-buttons");
        executeExpertSQLButton.setPrefWidth(normalWidth);
        HBox.setHgrow(executeExpertSQLButton, Priority.ALWAYS);

        // CodeArea does not scroll by itself; the VirtualizedScrollPane adds the scrollbars. The
        // wrapper is the node that goes into the layout, not expertCodeArea directly.
        VirtualizedScrollPane<CodeArea> scrollableCodeArea = new VirtualizedScrollPane<>(expertCodeArea);
        VBox.setVgrow(scrollableCodeArea, Priority.ALWAYS);
        // The preferred height is computed. Together with the unbounded max height and Vgrow, this
        // lets the editor take up all free vertical space.
        scrollableCodeArea.setPrefHeight(Region.USE_COMPUTED_SIZE);
        scrollableCodeArea.setMaxHeight(Double.MAX_VALUE);
        scrollableCodeArea.getStyleClass().add("expert-scrollpane");

        // Order sets the stacking: the label comes last, so it is drawn above the editor.
        StackPane expertEditorContainer = new StackPane(scrollableCodeArea, expertPlaceholderLabel);
        VBox.setVgrow(expertEditorContainer, Priority.ALWAYS);
        expertEditorContainer.setMaxHeight(Double.MAX_VALUE);
        expertEditorContainer.setPadding(new Insets(40, 0, 0, 0));
        expertEditorContainer.getStyleClass().add("expert-editor");

        // Replaced a few lines further down by getChildren().setAll with the same two nodes, so
        // this call has no lasting effect. A node can only have one parent, so only one of these
        // lists should add them.
        expertModePane.getChildren().addAll(expertEditorContainer, executeExpertSQLButton);

        expertCodeArea.getStyleClass().add("expert-codearea");
        expertPlaceholderLabel.getStyleClass().add("expert-placeholder");

        // === MODE SWITCHER WRAPPER ===
        VBox modeSwitcher = new VBox();
        modeSwitcher.setAlignment(Pos.TOP_CENTER);

        // === GUIDED MODE ===
        VBox.setVgrow(guidedModePane, Priority.ALWAYS);
        guidedModePane.setAlignment(Pos.TOP_CENTER);
        guidedModePane.setMaxWidth(Double.MAX_VALUE);
        guidedModePane.getStyleClass().add("table-box");
        // Only one of the two mode panes is shown at a time. Visible and managed have to change
        // together: a hidden pane that is still managed keeps its space in the layout. Guided mode
        // starts shown and expert mode starts hidden; switching modes is done outside this view.
        guidedModePane.setVisible(true);
        guidedModePane.setManaged(true);
        guidedModePane.getChildren().setAll(columnInputCard, columnTableView);

        // === EXPERT MODE ===
        VBox.setVgrow(expertModePane, Priority.ALWAYS);
        expertModePane.setAlignment(Pos.TOP_CENTER);
        expertModePane.getStyleClass().add("table-box");
        expertModePane.setVisible(false);
        expertModePane.setManaged(false);
        expertModePane.getChildren().setAll(expertEditorContainer, executeExpertSQLButton);

        // === ADD MODES TO CONTAINER ===
        VBox.setVgrow(modeSwitcher, Priority.ALWAYS);
        // Both panes live in the same VBox. Because the hidden one is unmanaged, the visible pane
        // gets the whole height.
        modeSwitcher.getChildren().addAll(guidedModePane, expertModePane);

        // === GENERAL CREATE BUTTONS ===
        centerPane.getChildren().addAll(selectionRow, modeSwitcher);
        HBox.setHgrow(addColumnButton, Priority.ALWAYS);
        addColumnButton.getStyleClass().add("action-buttons");
        addColumnButton.setPrefWidth(normalWidth);

        HBox.setHgrow(createTableButton, Priority.ALWAYS);
        createTableButton.getStyleClass().add("action-buttons");
        createTableButton.setPrefWidth(normalWidth);

        HBox actionRow = new HBox(10, addColumnButton, createTableButton);
        actionRow.setAlignment(Pos.TOP_CENTER);
        actionRow.setPadding(new Insets(10, 0, 10, 0));

        // Add Column and Create Table sit inside the guided pane, so they are hidden together with
        // it when expert mode is shown.
        columnInputCard.getChildren().addAll(inputRow, actionRow);

        // BOTTOM BUTTON: Back
        HBox bottomBox = new HBox();
        bottomBox.setAlignment(Pos.BOTTOM_CENTER);
        bottomBox.setPadding(new Insets(40, 0, 30, 0));

        backButton.getStyleClass().add("views-button");
        backButton.setMaxWidth(Double.MAX_VALUE);

        bottomBox.getChildren().add(backButton);
        setBottom(bottomBox);
    }

    /**
     * Returns all table columns as a reusable list.
     *
     * @return list of table columns from the table view model.
     */
    public List<TableColumn<CreateTableModel, ?>> getAllColumns() {
        return List.of(
                columnNameColumn,
                dataTypeColumn,
                primaryKeyColumn,
                notNullColumn,
                uniqueColumn,
                defaultValueColumn,
                constraint1Column,
                constraint2Column
        );
    }

    /**
     * Builds a reusable VBox form field with a label and an input node.
     * The node can be a TextField, ComboBox, CheckBox, etc.
     *
     * @param labelText Text shown above the input field
     * @param input     The control to be placed inside the field
     * @return          A layout containing the label and input node
     */
    private VBox buildFormField(String labelText, Node input) {
        Label label = new Label(labelText);
        label.getStyleClass().add("form-label");

        VBox box = new VBox(10);
        box.getStyleClass().add("form-field");
        box.setAlignment(Pos.CENTER);

        box.getChildren().addAll(label, input);
        return box;
    }

    /**
     * Returns the named field "tableNameField."
     *
     * @return TextField-Object for table name
     */
    public TextField getTableNameField() { return tableNameField; }

    /**
     * Returns the named field "databaseComboBox."
     *
     * @return ComboBox-Object for selecting databases
     */
    public ComboBox<String> getDatabaseComboBox() { return databaseComboBox; }

    /**
     * Returns the named field "typeParameterField."
     *
     * @return TextField-Object for the parameters of the data type
     */
    public TextField getTypeParameterField() { return typeParameterField; }

    /**
     * Returns the named field "notNullCheckBox."
     *
     * @return CheckBox-Object for "not null"-Constraint
     */
    public CheckBox getNotNullCheckBox() { return notNullCheckBox; }

    /**
     * Returns the named field "primaryKeyCheckBox."
     *
     * @return CheckBox-Object for "primary key"-Constraint
     */
    public CheckBox getPrimaryKeyCheckBox() { return primaryKeyCheckBox; }

    /**
     * Returns the named field "uniqueCheckBox."
     *
     * @return CheckBox-Object for "unique"-Constraint
     */
    public CheckBox getUniqueCheckBox() { return uniqueCheckBox; }

    /**
     * Returns the named field "defaultValueField."
     *
     * @return TextField-Object for default values
     */
    public TextField getDefaultValueField() { return defaultValueField; }

    /**
     * Returns the named field "constraint1Field."
     *
     * @return TextField-Object for first constraint
     */
    public TextField getConstraint1Field() { return constraint1Field; }

    /**
     * Returns the named field "constraint2Field."
     *
     * @return TextField-Object for second constraint
     */
    public TextField getConstraint2Field() { return constraint2Field; }

    /**
     * Returns the named field "columnNameField."
     *
     * @return TextField-Object for the name of the column
     */
    public TextField getColumnNameField() { return columnNameField; }

    /**
     * Returns the named field "dataTypeComboBox."
     *
     * @return ComboBox-Object for the data type of the column
     */
    public ComboBox<String> getDataTypeComboBox() { return dataTypeComboBox; }

    // === Buttons

    /**
     * Returns the named field "showTablesButton."
     *
     * @return Button to show all available tables in the database
     */
    public Button getShowTablesButton() { return showTablesButton; }

    /**
     * Returns the named field "expertModeButton."
     *
     * @return Button to switch to expert mode
     */
    public Button getExpertModeButton() { return expertModeButton; }

    /**
     * Returns the named field "addColumnButton."
     *
     * @return Button to add a new column to the guided editor
     */
    public Button getAddColumnButton() { return addColumnButton; }

    /**
     * Returns the named field "createTableButton."
     *
     * @return Button to create the table (guided mode)
     */
    public Button getCreateTableButton() { return createTableButton; }

    /**
     * Returns the named field "executeExpertSQLButton."
     *
     * @return Button to execute raw SQL (expert mode)
     */
    public Button getExecuteExpertSQLButton() { return executeExpertSQLButton; }

    /**
     * Returns the named field "backButton."
     *
     * @return Button to navigate back to the dashboard
     */
    public Button getBackButton() { return backButton; }

    // === Column Table

    /**
     * Returns the named field "columnTableView."
     *
     * @return TableView-Object for the overview of the columns and their specifications
     */
    public TableView<CreateTableModel> getColumnTableView() { return columnTableView; }

    /**
     * Returns the named field "columnNameColumn."
     *
     * @return TableColumn-Object for column names
     */
    public TableColumn<CreateTableModel, String> getColumnNameColumn() { return columnNameColumn; }

    /**
     * Returns the named field "dataTypeColumn."
     *
     * @return TableColumn-Object for column data types
     */
    public TableColumn<CreateTableModel, String> getDataTypeColumn() { return dataTypeColumn; }

    /**
     * Returns the named field "notNullColumn."
     *
     * @return TableColumn-Object for "not null" constraint
     */
    public TableColumn<CreateTableModel, Boolean> getNotNullColumn() { return notNullColumn; }

    /**
     * Returns the named field "primaryKeyColumn."
     *
     * @return TableColumn-Object for "primary key" constraint
     */
    public TableColumn<CreateTableModel, Boolean> getPrimaryKeyColumn() { return primaryKeyColumn; }

    /**
     * Returns the named field "uniqueColumn."
     *
     * @return TableColumn-Object for "unique" constraint
     */
    public TableColumn<CreateTableModel, Boolean> getUniqueColumn() { return uniqueColumn; }

    /**
     * Returns the named field "defaultValueColumn."
     *
     * @return TableColumn-Object for default values
     */
    public TableColumn<CreateTableModel, String> getDefaultValueColumn() { return defaultValueColumn; }

    /**
     * Returns the named field "constraint1Column."
     *
     * @return TableColumn-Object for first constraint column
     */
    public TableColumn<CreateTableModel, String> getConstraint1Column() { return constraint1Column; }

    /**
     * Returns the named field "constraint2Column."
     *
     * @return TableColumn-Object for second constraint column
     */
    public TableColumn<CreateTableModel, String> getConstraint2Column() { return constraint2Column; }

    // === Extras ===

    /**
     * Returns the named field "guidedModePane."
     *
     * @return VBox container used for guided table creation mode
     */
    public VBox getGuidedModePane() {
        return guidedModePane;
    }

    /**
     * Returns the named field "expertModePane."
     *
     * @return VBox container used for expert SQL creation mode
     */
    public VBox getExpertModePane() {
        return expertModePane;
    }

    /**
     * Returns the named field "expertCodeArea."
     *
     * @return CodeArea-Object for expert mode
     */
    public CodeArea getExpertCodeArea() {
        return expertCodeArea;
    }

    /**
     * Returns the named field "expertPlaceholderLabel."
     *
     * @return Label-Object with placeholder for expert code area
     */
    public Label getExpertPlaceholderLabel() {
        return expertPlaceholderLabel;
    }

}
