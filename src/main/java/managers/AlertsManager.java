package managers;

import java.util.Optional;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import utils.CSSLoader;
import utils.IconLoader;

/**
 * AlertsManager displays styled alerts and dialogs in the app.
 * It handles info, error, confirmation popups, warnings, and login failure choices.
 * 
 * All alerts are styled with CSS and support dragging.
 */
public class AlertsManager {

    /**
     * Applies standard CSS popup styles to an alert.
     *
     * @param alert the alert to style
     */
    private static void styleAlert(Alert alert) {
        CSSLoader.applyPopupStyles(alert.getDialogPane());
    }

    /**
     * Creates and configures a basic alert with title, message, and CSS styling.
     *
     * @param type    alert type
     * @param title   window title
     * @param header  optional header
     * @param message message text
     * @return the configured alert
     */
    private static Alert buildAlert(Alert.AlertType type, String title, String header, String message) {
        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(header);

        Label content = new Label(message);
        content.setWrapText(true);

        // Caps the message width at 40% of the usable screen, so on a 1000 px wide display the
        // label stays under 400 px rather than the preferred 450.
        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        double maxWidth = bounds.getWidth() * 0.4;

        content.setMaxWidth(maxWidth);
        content.setPrefWidth(Math.min(450, maxWidth));

        alert.getDialogPane().setContent(content);
        styleAlert(alert);
        configureStage(alert);
        return alert;
    }

    /**
     * Makes the alert window modal, transparent and draggable, and sets the app icon.
     *
     * @param alert the alert to apply drag behavior
     */
    private static void configureStage(Alert alert) {
        // The dialog pane's scene window is the alert's stage; if it is not a Stage, no modality,
        // style, icon or drag handler is applied.
        Window window = alert.getDialogPane().getScene().getWindow();
        if (!(window instanceof Stage stage))
            return;

        // Modality and style must be set before the alert is first shown, since a Stage rejects
        // these calls once it is showing.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.getIcons().add(IconLoader.getAppIcon());

        Node root = alert.getDialogPane();
        // Holds the window-to-cursor distance captured on press so each drag keeps the grab point
        // under the cursor instead of snapping the corner to it.
        double[] offset = new double[2];

        root.setOnMousePressed(event -> {
            offset[0] = stage.getX() - event.getScreenX();
            offset[1] = stage.getY() - event.getScreenY();
        });

        root.setOnMouseDragged(event -> {
            stage.setX(event.getScreenX() + offset[0]);
            stage.setY(event.getScreenY() + offset[1]);
        });
    }

    /** Shows a simple alert with the specified type. */
    public static void showAlert(Alert.AlertType type, String title, String message) {
        Alert alert = buildAlert(type, title, null, message);
        alert.showAndWait();
    }

    /** Shows an error alert. */
    public static void showError(String title, String message) {
        Alert alert = buildAlert(Alert.AlertType.ERROR, title, null, message);
        alert.showAndWait();
    }

    /** Shows an info alert. */
    public static void showInfo(String title, String message) {
        Alert alert = buildAlert(Alert.AlertType.INFORMATION, title, null, message);
        alert.showAndWait();
    }

    /**
     * Shows a confirm dialog with custom button labels.
     *
     * @return true if confirmed, false otherwise
     */
    public static boolean showConfirm(String title, String header, String message, String yesText, String noText) {
        Alert alert = buildAlert(Alert.AlertType.CONFIRMATION, title, header, message);

        ButtonType yes = new ButtonType(yesText);
        ButtonType no = new ButtonType(noText, ButtonBar.ButtonData.CANCEL_CLOSE);

        alert.getButtonTypes().setAll(yes, no);

        Optional<ButtonType> result = alert.showAndWait();
        // Closing the dialog without a button yields an empty result or the CANCEL_CLOSE button,
        // both of which count as "no".
        return result.isPresent() && result.get() == yes;
    }

    /**
     * Shows a warning for SuperUser access in a Cancel/Ok format.
     *
     * @return true if user chooses OK
     */
    public static boolean confirmSuperUserWarning() {
        Alert alert = buildAlert(
                Alert.AlertType.WARNING,
                "SuperUser Area",
                "Attention!",
                null);

         // The warning text goes in a read-only TextArea instead of the label, so the null message
         // from buildAlert is replaced.
         TextArea textArea = new TextArea(
        "Please note: Any command is allowed in this SuperUser area.\n\n" +
        "Use this tool only if you know what you're doing!");
        textArea.setWrapText(true);
        textArea.setEditable(false);

        alert.getDialogPane().setContent(textArea);

        ButtonType okButton = new ButtonType("Ok");
        ButtonType cancelButton = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);

        alert.getButtonTypes().setAll(okButton, cancelButton);

        Optional<ButtonType> result = alert.showAndWait();
        // Only an explicit click on Ok returns true; Cancel or closing the window returns false.
        return result.isPresent() && result.get() == okButton;
    }

    /**
     * Handles login failure: lets the user go back to login, continue
     * without a connection, or close the app.
     *
     * @return true to retry the login, false to continue without login
     */
    public static boolean handleFailedLogin() {
        Alert alert = buildAlert(
            Alert.AlertType.CONFIRMATION, 
            "Configuration unset",
            null,
            "Login not complete! No Configuration was set."
            );
            
            ButtonType retryButton = new ButtonType("Back to Login");
            ButtonType skipButton = new ButtonType("Continue without Login");
            ButtonType exitButton = new ButtonType("Close App");
    
            alert.getButtonTypes().setAll(retryButton, skipButton, exitButton);
        
            Optional<ButtonType> result = alert.showAndWait();
    
            // An empty result means the dialog was closed without a button; that is treated the
            // same as choosing Close App and ends the process.
            if(result.isEmpty() || result.get() == exitButton){
                System.exit(0);
            }
    
            // Returns false only for the skip choice; every other remaining choice is "Back to
            // Login" and returns true.
            if (result.get() == skipButton){
                showInfo("No active connection", "You can configurate a connection at any time with \u201cChange Configuration\u201c");
                return false;
            }return true;
        }
    }
