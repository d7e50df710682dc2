package managers;

import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextInputDialog;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import popups.controllers.DBConfigController;
import popups.controllers.ExcelImportController;
import popups.controllers.SuperUserController;
import popups.views.AboutPopup;
import popups.views.AllTablesPopup;
import popups.views.ConnStatusPopup;
import popups.views.DBConfigPopup;
import popups.views.ExcelImportPopup;
import popups.views.SuperUserPopup;

import utils.CSSLoader;
import utils.IconLoader;

/**
 * Handles opening various UI popups like DB config, Excel import,
 * about, connection status, table list, and superuser windows.
 * 
 * Applies CSS styles, dragging, icon, sizing, and modality.
 */
public class PopupManager {

    /**
     * Builds a styled popup stage with draggable window, size, icon and title.
     *
     * @param scene         the scene to display
     * @param widthFactor   width as factor of screen width, or null for default
     * @param heightFactor  height as factor of screen height, or null for default
     * @param minWidth      minimum width
     * @param title         popup window title
     * @return the configured {@link Stage} object
     */
    private static Stage buildPopup(Scene scene, Double widthFactor, Double heightFactor, double minWidth, String title) {
        Stage stage = new Stage();
        stage.initModality(Modality.NONE);
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setScene(scene);
        stage.getIcons().add(IconLoader.getAppIcon());
        if (title != null) stage.setTitle(title);

        Node root = scene.getRoot();
        double[] offset = new double[2];

        root.setOnMousePressed(event -> {
            offset[0] = stage.getX() - event.getScreenX();
            offset[1] = stage.getY() - event.getScreenY();
        });
        root.setOnMouseDragged(event -> {
            stage.setX(event.getScreenX() + offset[0]);
            stage.setY(event.getScreenY() + offset[1]);
        });

        // Sizes use the visual bounds, which exclude taskbars, so a factor of 0.5 on a 1600 px
        // wide area gives 800 px.
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        // A null factor leaves that dimension to the scene's preferred size; only width is clamped
        // to minWidth, height has no lower bound.
        if (widthFactor != null) {
            double width = screenBounds.getWidth() * widthFactor;
            width = Math.max(width, minWidth);
            stage.setWidth(width);
        }
        if (heightFactor != null) {
            double height = screenBounds.getHeight() * heightFactor;
            stage.setHeight(height);
        }
        // Centering happens after sizing so the chosen width and height are used to place the
        // window.
        stage.centerOnScreen();
        // Focus is requested on a later pulse because a root node cannot take focus before its
        // stage is shown.
        Platform.runLater(() -> scene.getRoot().requestFocus());

        return stage;
    }

    /**
     * Opens a DB configuration popup to create a new connection
     * and reports whether the configuration was changed.
     */
    public static void newConfigPopup() {

        DBConfigPopup view = new DBConfigPopup();
        DBConfigController controller = new DBConfigController(view);

        Scene scene = CSSLoader.create(view);
        Stage stage = buildPopup(scene, 0.33, null, 300, "New Configuration");

        stage.showAndWait();

        if (controller.isConfigSuccessful()) {
            AlertsManager.showInfo("Information", "Configuration updated successfully!");
        } else {
            AlertsManager.showInfo("Information", "ATTENTION! Settings have NOT been changed!");
        }
    }

    /**
     * Shows a dialog asking the user for input text.
     * 
     * @param title   dialog title
     * @param message prompt message
     * @return entered string, or null if cancelled
     */
    public static String askForExcel(String title, String message) {

        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(title);
        dialog.setHeaderText(null);
        dialog.setContentText(message);

        Optional<String> result = dialog.showAndWait();
        // Cancel or closing the dialog maps to null; an empty confirmed entry returns an empty
        // string.
        return result.orElse(null);
    }

    /**
     * Opens the About popup with app information.
     */
    public static void openAboutPopup() {

        AboutPopup view = new AboutPopup();

        Scene scene = CSSLoader.create(view);
        Stage stage = buildPopup(scene, 0.5, 0.75, 400, "About");

        stage.showAndWait();
    }

    /**
     * Shows the connection status popup at a third of the screen in each direction and blocks
     * until it closes.
     */
    public static void showConnectionStatus() {

        ConnStatusPopup view = new ConnStatusPopup();

        Scene scene = CSSLoader.create(view);
        Stage stage = buildPopup(scene, 0.33, 0.33, 200, "Connection Status");

        stage.showAndWait();
    }

    /**
     * Shows the table list popup at a quarter of the screen width and blocks until it closes.
     */
    public static void openTableListPopup() {

        AllTablesPopup view = new AllTablesPopup();
        Scene scene = CSSLoader.create(view);
        Stage stage = buildPopup(scene, 0.25, null, 100, "Existing Tables");
        stage.showAndWait();
    }

    /**
     * The SuperUser window opens only after the user accepts the warning with Ok.
     */
    public static void openSuperUser() {
        if (AlertsManager.confirmSuperUserWarning()) {
            openSuperUserWindow();
        }
    }

    private static void openSuperUserWindow() {
        SuperUserPopup view = new SuperUserPopup();
        // The controller is not kept here; it wires itself to the view when constructed.
        new SuperUserController(view);
        Scene scene = CSSLoader.create(view);
        Stage stage = buildPopup(scene, 0.86, 0.86, 300, "Access SuperUser");
        // Uses show rather than showAndWait, so the caller returns at once and the window stays
        // open alongside the main one.
        stage.show();
    }

    /**
     * Opens the Excel import popup, waits for user input,
     * then returns import parameters.
     *
     * @param owner owner {@link Window}; not applied to the popup
     * @return map containing import parameters or null
     */
    public static Map<String, String> openExcelImportPopup(Window owner) {
        ExcelImportPopup view = new ExcelImportPopup();
        Scene scene = CSSLoader.create(view);
        Stage stage = buildPopup(scene, 0.6, 0.66, 300, "Import Excel");
        // The controller gets the stage, which it uses to close the popup and store its result as
        // user data.
        new ExcelImportController(view, stage);

        stage.showAndWait();

        // The user data is set by the controller; it stays null if the popup closed without
        // storing a result.
        @SuppressWarnings("unchecked")
        Map<String, String> result = (Map<String, String>) stage.getUserData();
        return result;
    }
}
