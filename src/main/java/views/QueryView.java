/*
 * Builds a JavaFX query screen. The top row has a database selector and four buttons, and the
 * middle has a query area above an Execute button, with a result table below. A collapsed
 * SQL-history panel and a toast area are stacked over that content, and everything sits in a
 * scroll pane set as this pane's center. The constructor builds the layout once and attaches no
 * event handlers. Other code reaches the controls through the getters to wire actions and supply
 * data.
 */
package views;

import java.util.Map;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class QueryView extends BorderPane{
    private final ComboBox<String> databaseComboBox = new ComboBox<>();
    /**
     * Each row is a map keyed by String; no columns are defined here, so the code that fills the
     * table must also create its columns.
     */
    private final TableView<Map<String, Object>> resultTable = new TableView<>();
    /**
     * Left empty here; its content is added from outside through getQueryBox.
     */
    private final VBox queryBox = new VBox();
    private final VBox toastPane = new VBox();
    private final TitledPane historyBoard = new TitledPane();
    /**
     * No columns are defined for this table here either.
     */
    private final TableView<String> sqlHistory = new TableView<>();
    private final Button showTablesButton = new Button("Show Tables");
    private final Button importExcelButton = new Button("Import");
    private final Button exportButton = new Button("Export");
    private final Button executeSQLButton = new Button("Execute");
    private final Button backButton = new Button("Back to Dashboard");


    public QueryView() {
        buildUI();
    }

    private void buildUI() {

        // Preferred width for the four button fields; dbWidth below applies to the combo box
        // itself, not to its labeled field.
        final double fieldWidth = 200;
        final double dbWidth = 300;

        /* top bar */
        HBox topBar = new HBox(20);
        topBar.setAlignment(Pos.CENTER);
        topBar.getStyleClass().add("query-topbar");
        // database selector
        VBox databaseComboField = buildFormField("Databases", databaseComboBox);
        databaseComboBox.setPromptText("-- Select --");
        databaseComboBox.getStyleClass().add("selectDatabase-selector");
        databaseComboBox.setPrefWidth(dbWidth);
        // Every field in the top row gets ALWAYS, so the five fields share any extra row width.
        HBox.setHgrow(databaseComboField, Priority.ALWAYS);
        // show list
        VBox showTablesField = buildFormField("Existing Tables", showTablesButton);
        showTablesButton.getStyleClass().add("dark-button");
        showTablesField.setPrefWidth(fieldWidth);
        HBox.setHgrow(showTablesField, Priority.ALWAYS);
        // import excel
        VBox importExcelField = buildFormField("Excel", importExcelButton);
        importExcelButton.getStyleClass().add("dark-button");
        importExcelField.setPrefWidth(fieldWidth);
        HBox.setHgrow(importExcelField, Priority.ALWAYS);
        // export
        VBox exportField = buildFormField("Excel/CSV", exportButton);
        exportButton.getStyleClass().add("dark-button");
        exportField.setPrefWidth(fieldWidth);
        HBox.setHgrow(exportField, Priority.ALWAYS);
        // back to dashboard button
        VBox backField = buildFormField("Close", backButton);
        backButton.getStyleClass().add("query-back-button");
        backField.setPrefWidth(fieldWidth);
        HBox.setHgrow(backField, Priority.ALWAYS);
        // add to box
        topBar.setPadding(new Insets(10, 0, 40, 0));
        topBar.getChildren().addAll(databaseComboField, showTablesField, importExcelField, exportField, backField);


        /* middle bar */
        // query box
        queryBox.setMinHeight(0);
        queryBox.setMaxHeight(Double.MAX_VALUE);
        queryBox.getStyleClass().add("query-queryBox");
        VBox.setVgrow(queryBox, Priority.ALWAYS);
        // execute button
        HBox executeBox = new HBox();
        executeBox.setAlignment(Pos.CENTER);
        executeSQLButton.getStyleClass().add("query-execute-button");
        executeBox.getChildren().add(executeSQLButton);
        executeBox.getStyleClass().add("query-execute");
        // centerBox
        VBox centerBox = new VBox();
        centerBox.setAlignment(Pos.TOP_CENTER);
        centerBox.setMinHeight(0);
        centerBox.setMaxHeight(Double.MAX_VALUE);
        centerBox.getChildren().addAll(queryBox, executeBox);
        VBox.setVgrow(centerBox, Priority.ALWAYS);


        /* bottom bar */
        // fixed spacer below the result table
        Region bottomSpacer = new Region();
        // Equal min, pref and max heights pin the spacer at exactly 40 pixels whatever the window
        // size.
        bottomSpacer.setMinHeight(40);
        bottomSpacer.setPrefHeight(40);
        bottomSpacer.setMaxHeight(40);
        // result table
        VBox resultBox = new VBox();
        resultBox.setAlignment(Pos.TOP_CENTER);
        resultBox.getChildren().add(resultTable);
        resultBox.getChildren().add(bottomSpacer);
        resultBox.setFillWidth(true);
        resultBox.getStyleClass().add("query-resultBox");
        resultTable.setMaxWidth(Double.MAX_VALUE);
        resultTable.getStyleClass().add("query-resultTable");
        // Only the table grows vertically, so extra height in resultBox goes to the table and not
        // the spacer.
        VBox.setVgrow(resultTable, Priority.ALWAYS);


        /* query box content */
        VBox queryToolContainer = new VBox(40);
        queryToolContainer.getChildren().addAll(centerBox, resultBox);
        VBox.setVgrow(queryToolContainer, Priority.ALWAYS);


        /* history board */
        sqlHistory.getStyleClass().add("sql-history-table");
        historyBoard.setText("SQL-History");
        // Starts collapsed so only its title bar shows until it is opened.
        historyBoard.setExpanded(false); // closed
        historyBoard.setVisible(true);   // keep rendering
        historyBoard.setManaged(true);   // keep rendering
        historyBoard.setContent(sqlHistory);
        historyBoard.getStyleClass().add("query-history");

        /* query page content */
        BorderPane contentPane = new BorderPane();
        contentPane.setTop(topBar);
        contentPane.setCenter(queryToolContainer);
        VBox.setVgrow(contentPane, Priority.ALWAYS);

        // layout with overlay
        StackPane layoutRoot = new StackPane();
        // Later StackPane children draw on top, so the history board covers the content and the
        // toast area covers both.
        layoutRoot.getChildren().add(contentPane);
        layoutRoot.getChildren().add(historyBoard);
        layoutRoot.getChildren().add(toastPane);
        StackPane.setAlignment(historyBoard, Pos.BOTTOM_CENTER);

        // toast
        toastPane.setAlignment(Pos.BOTTOM_CENTER);
        // The toast area receives clicks within its own bounds; the size limits below keep those
        // bounds small.
        toastPane.setMouseTransparent(false);
        toastPane.setFillWidth(false);
        // The toast box stays at its preferred width, so the StackPane cannot stretch it across
        // the view and block clicks.
        toastPane.setMaxWidth(Region.USE_PREF_SIZE);
        // Keeps a height of at least 1 even when no toasts are present.
        toastPane.setMinHeight(1);
        // Without this cap the StackPane would stretch the toast box to full height as well.
        toastPane.setMaxHeight(Region.USE_PREF_SIZE);
        toastPane.getStyleClass().add("toast-container");

        StackPane.setAlignment(toastPane, Pos.BOTTOM_CENTER);

        layoutRoot.getStyleClass().add("query-layoutBox");

        // scroll pane = final view
        ScrollPane scrollPane = new ScrollPane(layoutRoot);
        // Fitting both dimensions makes layoutRoot track the viewport size, so scrolling appears
        // only when content cannot shrink further.
        scrollPane.setFitToWidth(true);
        scrollPane.setFitToHeight(true);
        scrollPane.setMaxHeight(Double.MAX_VALUE);
        scrollPane.getStyleClass().add("query-scrollContainer");
        setCenter(scrollPane);
    }


    /**
     * Stacks a label above the given node, centered with 10 pixels between them. Adding the node
     * here makes it a child of this box, so one node can sit in only one field.
     */
    private VBox buildFormField(String labelText,Node input){
        Label label=new Label(labelText);
        label.getStyleClass().add("form-label");
        VBox box=new VBox(10);
        box.getStyleClass().add("form-field");
        box.setAlignment(Pos.CENTER);
        box.getChildren().addAll(label,input);
        return box;
    }// template for label + content

    // public ui components
    public ComboBox<String>getDatabaseComboBox() { return databaseComboBox; }
    public TableView<Map<String,Object>>getResultTable(){return resultTable; }
    public VBox getQueryBox(){return queryBox; }
    public VBox getToastPane(){ return toastPane; }
    public TitledPane getHistoryBoard(){return historyBoard; }
    public TableView<String>getSqlHistory(){return sqlHistory; }
    public Button getShowTablesButton() { return showTablesButton; }
    public Button getImportExcelButton() { return importExcelButton; }
    public Button getExportButton() { return exportButton; }
    public Button getExecuteSQLButton() { return executeSQLButton; }
    public Button getBackButton() { return backButton; }

    // public methods
    public void setHistoryExpanded(boolean expanded) {historyBoard.setExpanded(expanded); }

}
