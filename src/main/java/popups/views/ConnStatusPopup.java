package popups.views;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import managers.DBConnectionManager;

/**
 * The {@code ConnStatusPopup} class represents a popup window
 * used to display the current connection details to a PostgreSQL server.
 * <p>
 * This popup includes:
 * <ul>
 *     <li>A header section with a title</li>
 *     <li>Read-only labels displaying the active host, port, and username</li>
 *     <li>A close button to dismiss the popup</li>
 * </ul>
 * <p>
 * It reads connection data from {@link DBConnectionManager} and renders
 * it in a styled layout using the {@code popup-window} CSS class.
 */
public class ConnStatusPopup extends VBox {

    /**
     * Unlike the other popups, the glyph is written literally here, so this file's source encoding
     * matters.
     */
    private final Button closeButton = new Button("✕");

    /**
     * Constructs the popup UI, displaying the currently active PostgreSQL connection
     * details using read-only labels and a close button.
     */
    public ConnStatusPopup() {
        // No spacing is set, unlike the other VBox popups. Gaps come only from the style classes.
        getStyleClass().add("popup-window");

        closeButton.getStyleClass().add("popup-close-button");
        closeButton.setFocusTraversable(false);
        // The owning Stage is resolved at click time. The popup must be shown in a Stage first.
        closeButton.setOnAction(_ -> {
            Stage stage = (Stage) getScene().getWindow();
            stage.close();
        });

        StackPane topBar = new StackPane();
        // Reuses the About popup's top-bar style so both popups have the same header look.
        topBar.getStyleClass().add("popup-about-topbar");
        StackPane.setAlignment(closeButton, Pos.TOP_RIGHT);
        topBar.getChildren().add(closeButton);

        Label title = new Label("Active Connection");
        title.getStyleClass().add("popup-title");

        HBox header = new HBox(title);
        header.getStyleClass().add("popup-header");

        // The values are read once, when the popup is built. The popup does not follow later
        // connection changes; reopening it shows them.
        String host = DBConnectionManager.getHost();
        String port = DBConnectionManager.getPort();
        String user = DBConnectionManager.getUser();

        // A null value is shown as "- not set -", so an unconfigured field stays visible and never
        // prints "null".
        Label hostLabel = new Label("Host: " + (host != null ? host : "- not set -"));
        hostLabel.getStyleClass().add("popup-field");
        // An unbounded max width lets each label stretch across the whole form row instead of
        // shrinking to fit its text.
        hostLabel.setMaxWidth(Double.MAX_VALUE);

        Label portLabel = new Label("Port: " + (port != null ? port : "- not set -"));
        portLabel.getStyleClass().add("popup-field");
        portLabel.setMaxWidth(Double.MAX_VALUE);

        Label userLabel = new Label("User: " + (user != null ? user : "- not set -"));
        userLabel.getStyleClass().add("popup-field");
        userLabel.setMaxWidth(Double.MAX_VALUE);

        VBox form = new VBox(hostLabel, portLabel, userLabel);
        form.getStyleClass().add("popup-form");

        getChildren().addAll(topBar, header, form);
    }
}
