package popups.views;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Represents the UI for importing an Excel file into a database table.
 * This popup allows the user to:
 * <ul>
 *     <li>Select an Excel file</li>
 *     <li>Preview its contents</li>
 *     <li>Specify a table name</li>
 *     <li>Choose the starting cell</li>
 *     <li>Start the import</li>
 * </ul>
 * It supports visual feedback including icons, preview tables, and error messages.
 */
public class ExcelImportPopup extends BorderPane {
    private final Button closeButton = new Button("✕");
    private final Button chooseFileButton = new Button("Select File");
    private final Button previewButton = new Button("Load Preview");

    private final Button importButton = new Button("Start Import");
    private final Button cancelButton = new Button("Cancel");

    private final Label title = new Label("Import Excel");
    private final Label fileLabel = new Label("No File selected");

    private final ImageView icon = new ImageView();

    private final TextField tableNameField = new TextField();

    private final TextField startCellField = new TextField();
    private final TableView<Map<String, String>> previewTable = new TableView<>();

    /**
     * Stays null until setSelectedFile is called. collectResult treats null as "no file chosen".
     */
    private File selectedFile;

    /**
     * Constructs the full import popup UI including file chooser, preview table,
     * input fields, and buttons.
     */
    public ExcelImportPopup() {
        setFocusTraversable(true);
        // Clicking the popup background takes focus away from the text fields. This works because
        // the popup is focusable.
        setOnMouseClicked(event -> requestFocus());
        getStyleClass().add("popup-window");

        closeButton.getStyleClass().add("popup-close-button");
        closeButton.setFocusTraversable(false);
        closeButton.setOnAction(_ -> {
            Stage stage = (Stage) getScene().getWindow();
            stage.close();
        });

        StackPane topBar = new StackPane();
        StackPane.setAlignment(closeButton, Pos.TOP_RIGHT);
        topBar.getChildren().add(closeButton);

        HBox header = new HBox();
        header.getStyleClass().add("import-header");

        // If the icon resource is missing, the ImageView is left empty and the popup still builds.
        URL iconResource = getClass().getResource("/icons/excel_import.png");
        if (iconResource != null) {
            icon.setImage(new Image(iconResource.toExternalForm()));
        }

        // Both sides are bound to the title height, so the icon stays square and the same height
        // as the title text, whatever the font size.
        icon.fitHeightProperty().bind(title.heightProperty());
        icon.fitWidthProperty().bind(title.heightProperty());
        icon.getStyleClass().add("import-icon");

        title.getStyleClass().add("import-title");

        header.setSpacing(10);
        header.setAlignment(Pos.CENTER);
        header.getChildren().addAll(icon, title);

        VBox topContainer = new VBox();
        topContainer.getChildren().addAll(topBar, header);
        setTop(topContainer);

        Label tableNameLabel = new Label("Choose Table Name:");
        tableNameLabel.getStyleClass().add("import-label");
        tableNameField.setPromptText("Table name ...");
        tableNameField.getStyleClass().add("popup-field");
        VBox tableNameBox = new VBox(tableNameLabel, tableNameField);
        tableNameBox.getStyleClass().add("import-field-box");

        Label startCellLabel = new Label("Starting Cell:");
        startCellLabel.getStyleClass().add("import-label");
        startCellField.setPromptText("Starting cell (e.g. A1) ...");
        startCellField.getStyleClass().add("popup-field");
        VBox startCellBox = new VBox(startCellLabel, startCellField);
        startCellBox.getStyleClass().add("import-field-box");

        chooseFileButton.getStyleClass().add("import-black-button");
        fileLabel.getStyleClass().add("import-file-label");
        previewButton.getStyleClass().add("import-black-button");

        HBox fileChooserBox = new HBox(chooseFileButton, previewButton, fileLabel);
        fileChooserBox.setSpacing(10);
        fileChooserBox.setAlignment(Pos.CENTER_LEFT);

        VBox form = new VBox(tableNameBox, startCellBox, fileChooserBox);
        form.getStyleClass().add("import-form");

        Label placeholder = new Label("No preview loaded");
        placeholder.getStyleClass().add("import-placeholder-label");
        previewTable.setPlaceholder(placeholder);

        // A minimum of 60px keeps at least the header or the placeholder visible when the window
        // is short.
        previewTable.setMinHeight(60);
        previewTable.setPrefHeight(200);
        // The preview table takes all spare vertical space in the center box when the window
        // grows.
        VBox.setVgrow(previewTable, Priority.ALWAYS);

        VBox centerBox = new VBox(form, previewTable);
        centerBox.getStyleClass().add("popup-body");
        setCenter(centerBox);

        importButton.getStyleClass().add("import-blue-button");
        cancelButton.getStyleClass().add("import-blue-button");

        HBox buttons = new HBox(importButton, cancelButton);
        buttons.getStyleClass().add("popup-buttons-row");
        setBottom(buttons);
    }

    /**
     * Getters expose the controls so that the event handling can be attached outside this view.
     */
    public Button getChooseFileButton() {
        return chooseFileButton;
    }

    public Button getPreviewButton() {
        return previewButton;
    }

    public Button getImportButton() {
        return importButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public TextField getTableNameField() {
        return tableNameField;
    }

    public TextField getStartCellField() {
        return startCellField;
    }

    public TableView<Map<String, String>> getPreviewTable() {
        return previewTable;
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Sets the currently selected Excel file.
     * @param file The file to store and reference
     */
    public void setSelectedFile(File file) {
        // The file must not be null, because its name is shown straight away in the label.
        this.selectedFile = file;
        fileLabel.setText(file.getName());
    }

    /**
     * Displays preview data from an Excel sheet in the TableView.
     * Automatically generates columns from the keys of the first row.
     * @param data A list of maps representing rows (keys of the first row define the columns)
     */
    public void setPreviewData(List<Map<String, String>> data) {
        // Old columns and rows are cleared first, so loading a second preview never mixes columns
        // from different files.
        previewTable.getColumns().clear();
        previewTable.getItems().clear();

        // An empty list leaves an empty table, which shows the current placeholder.
        if (!data.isEmpty()) {
            Map<String, String> firstRow = data.get(0);
            // Columns come only from the first row's keys, in that map's iteration order. Keys
            // that appear only in later rows get no column. A row missing a key shows an empty
            // cell, because get returns null.
            for (String key : firstRow.keySet()) {
                TableColumn<Map<String, String>, String> col = new TableColumn<>(key);
                // Each cell wraps a fresh property around the map value, so later changes to a
                // row's map are not shown until the preview is reloaded.
                col.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().get(key)));
                previewTable.getColumns().add(col);
            }
            previewTable.getItems().addAll(data);
        }
    }

    /**
     * Shows an error label as placeholder in the preview table.
     * @param message The message to display
     */
    public void showPreviewError(String message) {
        // The error replaces the placeholder and is not reset by setPreviewData. It shows again
        // whenever the table is empty later on.
        Label error = new Label(message);
        error.getStyleClass().add("import-error-label");
        previewTable.getColumns().clear();
        previewTable.getItems().clear();
        previewTable.setPlaceholder(error);
    }

    /**
     * Collects all necessary import data from user input.
     * @return A map containing "tableName", "startCell", and "filePath",
     *         or null if no file is selected.
     */
    public Map<String, String> collectResult() {
        // Without a file there is nothing to import, so null is returned even if the other fields
        // are filled in.
        if (selectedFile == null) return null;
        // Map.of gives an immutable map. Text fields may be empty strings here, and the caller has
        // to handle those.
        return Map.of(
                "tableName", tableNameField.getText().trim(),
                "startCell", startCellField.getText().trim(),
                "filePath", selectedFile.getAbsolutePath()
        );
    }
}
