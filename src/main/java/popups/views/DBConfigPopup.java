package popups.views;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * The {@code DBConfigPopup} class represents a popup window for configuring
 * PostgreSQL database connection settings. It includes form fields for host,
 * port, username, and password, along with buttons to connect or cancel.
 * <p>
 * This component is styled with the class {@code popup-window}
 * and uses a border layout with sections for the header, form, and buttons.
 */
public class DBConfigPopup extends BorderPane {
    /**
     * The masked field and the plain field hold the password separately. The visibility toggle is
     * wired outside this class.
     */
    private final TextField hostField = new TextField();
    private final TextField portField = new TextField();
    private final TextField userField = new TextField();
    private final PasswordField passwordField = new PasswordField();

    /**
     * The plain-text twin of passwordField starts hidden. Only one of the two is visible at a
     * time.
     */
    private final TextField visiblePasswordField = new TextField();
    /**
     * Only the button is created here. Switching between the two password fields is done by
     * whoever uses getPasswordVisibilityButton.
     */
    private final Button passwordVisibilityButton = new Button("👁");

    private final Button connectButton = new Button("Connect");
    private final Button cancelButton = new Button("Cancel");

    /**
     * Constructs the popup window UI for the PostgreSQL connection form,
     * including input fields for host, port, user, and password, and buttons
     * for confirming or canceling the action.
     * Focusable to deselect the textfield when clicked outside
     */
    public DBConfigPopup() {
        // The popup itself must be focusable, or requestFocus in the click handler would have no
        // effect and a text field would keep its focus.
        setFocusTraversable(true);
        // Clicking empty space takes focus away from the current text field.
        setOnMouseClicked(event -> requestFocus());
        getStyleClass().add("popup-window");

            // Title
            Label title = new Label("Connect to PostgreSQL");
            title.getStyleClass().add("popup-title");

            HBox header = new HBox(title);
            header.getStyleClass().add("popup-header");
            header.setAlignment(Pos.CENTER_LEFT);
            // Letting the title grow fills the header row, so any later header items are pushed to
            // the right.
            HBox.setHgrow(title, Priority.ALWAYS);
            setTop(header);

            // Form
            hostField.setPromptText("Host (e.g. localhost)");
            hostField.getStyleClass().add("popup-field");

            portField.setPromptText("Port (e.g. 5432)");
            portField.getStyleClass().add("popup-field");

            userField.setPromptText("Username");
            userField.getStyleClass().add("popup-field");

            passwordField.setPromptText("Password");
            passwordField.getStyleClass().add("popup-field");

            visiblePasswordField.setPromptText("Password");
            visiblePasswordField.getStyleClass().add("popup-field");
            visiblePasswordField.setVisible(false);
            // Unmanaged as well as invisible, so the hidden field takes no layout space inside the
            // StackPane.
            visiblePasswordField.setManaged(false);

            passwordVisibilityButton.getStyleClass().add("password-visibility-button");
            // Not focus-traversable, so Tab goes straight from the user field to the password
            // without stopping on the toggle.
            passwordVisibilityButton.setFocusTraversable(false);

            // The fields and the toggle are stacked. The button is later aligned to the right edge
            // so it sits over whichever field is showing.
            StackPane passwordBox = new StackPane(passwordField, visiblePasswordField, passwordVisibilityButton);
            StackPane.setAlignment(passwordVisibilityButton, Pos.CENTER_RIGHT);

            VBox form = new VBox(hostField, portField, userField, passwordBox);
            form.getStyleClass().add("popup-form");
            setCenter(form);

            // Buttons
            connectButton.getStyleClass().add("popup-button");
            cancelButton.getStyleClass().add("popup-button");

            HBox buttons = new HBox(connectButton, cancelButton);
            buttons.getStyleClass().add("popup-buttons-row");
            setBottom(buttons);
    }

    /**
     * Returns the trimmed host input from the host field.
     */
    public String getHost() {
        // Leading and trailing whitespace is trimmed. An empty field gives an empty string, not
        // null.
        return hostField.getText().trim();
    }

    /**
     * Returns the trimmed port input from the port field.
     */
    public String getPort() {
        return portField.getText().trim();
    }

    /**
     * Returns the trimmed username input from the user field.
     */
    public String getUser() {
        return userField.getText().trim();
    }

    /**
     * Returns the trimmed password input from whichever password field is currently visible.
     */
    public String getPassword() {
        // Reads whichever field is showing. This only gives the right text if the toggle keeps the
        // visible field current.
        if (passwordField.isVisible()) {
            // The password is trimmed too, so spaces at either end of a password are never passed
            // on.
            return passwordField.getText().trim();
        } else {
            return visiblePasswordField.getText().trim();
        }
    }

    /**
     * Returns the password visibility toggle button.
     */
    public Button getPasswordVisibilityButton() {
        return passwordVisibilityButton;
    }

    /**
     * Returns the password input field (masked).
     */
    public PasswordField getPasswordField() {
        return passwordField;
    }

    /**
     * Returns the visible plain-text password input field.
     */
    public TextField getVisiblePasswordField() {
        return visiblePasswordField;
    }

    /**
     * Returns the connect button.
     */
    public Button getConnectButton() {
        return connectButton;
    }

    /**
     * Returns the cancel button.
     */
    public Button getCancelButton() {
        return cancelButton;
    }
}
