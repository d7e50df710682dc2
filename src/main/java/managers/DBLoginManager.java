package managers;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import popups.controllers.DBConfigController;
import popups.views.DBConfigPopup;

import utils.CSSLoader;
import utils.IconLoader;

/**
 * DBLoginManager handles the database configuration popup display
 * and manages user dragging behavior.
 * 
 * It shows the connection setup popup and repeats it
 * until a successful DB connection is made or the user skips the login.
 */
public class DBLoginManager {

    /**
     * Shows the database login configuration popup.
     * Pops up until a valid DB connection is set up or user dismisses.
     */
    public static void show() {

        // Each attempt builds a fresh view, controller and stage; a Stage's modality and style can
        // be set only once, so the window cannot be reused.
        while (true) {

            DBConfigPopup view = new DBConfigPopup();
            DBConfigController controller = new DBConfigController(view);
            Scene scene = CSSLoader.create(view);
            Stage stage = new Stage();

            stage.setScene(scene);
            stage.getIcons().add(IconLoader.getAppIcon());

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

            Rectangle2D screenBounds = Screen.getPrimary().getBounds();
            // Uses a third of the full screen width but never less than 300 px, so a 1920 px
            // screen gives 640 px.
            double width = Math.max(300, screenBounds.getWidth() * 0.33);

            stage.initModality(Modality.NONE);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.setWidth(width);
            stage.setTitle("Connect");
            stage.centerOnScreen();
            view.requestFocus();

            // Blocks until the popup closes; only then can the controller report the outcome.
            stage.showAndWait();

            if (controller.isConfigSuccessful()) {
                break;
            }
            // A failed attempt asks the user: retry loops again, continue leaves without a
            // connection, and close ends the process inside handleFailedLogin.
            if (!AlertsManager.handleFailedLogin()) {
                break;
            }
        }
    }

}
