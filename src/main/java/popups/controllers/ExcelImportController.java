package popups.controllers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.stage.FileChooser;
import javafx.stage.Stage;

import models.QueryModel;

import popups.views.ExcelImportPopup;

import services.ExcelReader;

import utils.Formatter;

/**
 * Controller for the Excel import dialog.
 *
 * <p>This controller connects the {@link ExcelImportPopup} view
 * with the {@link ExcelReader} service and handles user interaction.
 * Tasks include:</p>
 * <ul>
 *     <li>File selection via {@link FileChooser}</li>
 *     <li>Generating a live preview of Excel content</li>
 *     <li>Collecting and storing the final import configuration</li>
 * </ul>
 *
 * <p>Results are stored in the associated {@link Stage} using
 * {@link Stage#setUserData(Object)} so that the calling controller
 * can retrieve them after the dialog closes.</p>
 */
public class ExcelImportController {

    private final ExcelImportPopup view;
    private final Stage stage;

    public ExcelImportController(ExcelImportPopup view, Stage stage) {
        this.view = view;
        this.stage = stage;
        initActions();
    }

    /**
     * Initializes all user interface actions:
     * file selection, preview, import, and cancel.
     */
    private void initActions() {
        // A cancelled file dialog returns null, and the previous selection is then kept.
        view.getChooseFileButton().setOnAction(e -> {
            FileChooser chooser = new FileChooser();
            chooser.getExtensionFilters().add(
                    new FileChooser.ExtensionFilter("Excel Files", "*.xlsx")
            );
            File file = chooser.showOpenDialog(stage);
            if (file != null) {
                view.setSelectedFile(file);
            }
        });

        view.getPreviewButton().setOnAction(e -> {
            File selectedFile = view.getSelectedFile();
            // The start cell is only checked for being non-blank here; its format is left to
            // ExcelReader, whose IllegalArgumentException message is shown as the preview error.
            String startCellRef = view.getStartCellField().getText().trim();

            if (selectedFile == null) {
                view.showPreviewError("No file selected.");
                return;
            }
            if (startCellRef.isBlank()) {
                view.showPreviewError("Starting cell is required.");
                return;
            }

            try {
                QueryModel result = new ExcelReader()
                        .readExcel(selectedFile, view.getStartCellField().getText().trim());

                List<Map<String, Object>> rawData = result.getRows();

                // Each value is converted to display text through Formatter using its column name;
                // LinkedHashMap keeps the column order returned by the reader.
                List<Map<String, String>> data = new ArrayList<>();
                for (Map<String, Object> row : rawData) {
                    Map<String, String> stringRow = new LinkedHashMap<>();
                    for (Map.Entry<String, Object> entry : row.entrySet()) {
                        stringRow.put(
                                entry.getKey(),
                                Formatter.format(entry.getValue(), entry.getKey())
                        );
                    }
                    data.add(stringRow);
                }

                view.setPreviewData(data);

            } catch (IOException ex) {
                view.showPreviewError("Failed to read Excel file.");
            } catch (IllegalArgumentException ex) {
                view.showPreviewError(ex.getMessage());
            }
        });

        // Import does not require a successful preview or a selected file; it only checks the
        // table name and start cell before handing the collected result to the caller.
        view.getImportButton().setOnAction(e -> {
            String tableName = view.getTableNameField().getText().trim();
            String startCell = view.getStartCellField().getText().trim();

            if (tableName.isBlank()) {
                view.showPreviewError("Table name is required.");
                return;
            }
            if (startCell.isBlank()) {
                view.showPreviewError("Starting cell is required.");
                return;
            }

            // The caller reads the result from the stage's user data after the dialog closes;
            // cancel stores null so the caller can tell the two apart.
            stage.setUserData(view.collectResult());
            stage.close();
        });

        view.getCancelButton().setOnAction(e -> {
            stage.setUserData(null);
            stage.close();
        });
    }
}
