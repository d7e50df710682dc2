package popups.controllers;

import java.sql.SQLException;

import javafx.stage.Stage;

import managers.AlertsManager;
import managers.DBConnectionManager;

import popups.views.DBConfigPopup;

/**
 * Controller zum Verbindungsaufbau zum PostgreSQL-Server.
 * Diese Klasse verbindet sich mit der DBConfigPopup-View.
 */
public class DBConfigController {

    private final DBConfigPopup view;

    /**
     * Read by the caller after the window closes; only a tested connection with stored credentials
     * sets it to true.
     */
    private boolean success = false;
    private boolean configSkipped = false;

    public DBConfigController(DBConfigPopup view) {
        this.view = view;
        initActions();
    }

    private void initActions() {
        view.getConnectButton().setOnAction(e -> firstConnect());
        view.getCancelButton().setOnAction(e -> abortConnect());
        view.getPasswordVisibilityButton().setOnAction(e -> togglePasswordVisibility());
    }

    public boolean isConfigSuccessful() {
        return success;
    }

    public boolean isConfigSkipped() {
        return configSkipped;
    }

    public void setConfigSkipped(boolean skipped) {
        this.configSkipped = skipped;
    }

    /**
     * Attempts to establish an initial database connection using the provided credentials.
     *
     * <p>
     * Validates user input, tests the connection without selecting a specific database,
     * stores the credentials in the {@link DBConnectionManager}, and reports success
     * or failure through the {@link AlertsManager}.
     * </p>
     *
     * <p>On successful connection:</p>
     * <ul>
     *   <li>Stores credentials in {@link DBConnectionManager}</li>
     *   <li>Sets the success flag to {@code true}</li>
     *   <li>Shows a success dialog</li>
     *   <li>Closes the configuration window</li>
     * </ul>
     *
     * <p>On failure, the SQL state is analyzed and a matching error is displayed.</p>
     */
    private void firstConnect() {
        String host = view.getHost();
        String port = view.getPort();
        String user = view.getUser();
        String password = view.getPassword();

        // Every field, including the password, must be non-blank; blank input never reaches a
        // connection attempt.
        if (host.isBlank() || port.isBlank() || user.isBlank() || password.isBlank()) {
            AlertsManager.showError("Error", "Please fill in all fields");
            return;
        }

        try {
            // Passing null tests the server login without choosing a database; credentials are
            // stored only after this succeeds, so a failed test keeps the previous settings.
            DBConnectionManager.testConnection(host, port, user, password, null);
            DBConnectionManager.setCredentials(host, port, user, password);

            success = true;
            AlertsManager.showInfo("Connection successful",
                    "Connection to PostgreSQL successfully!");

            closeWindow();

        } catch (SQLException e) {
            String sqlState = e.getSQLState();
            String message = e.getMessage();

            // SQLState class 28 covers authorization failures and class 08 covers connection
            // failures; any other state, or a null state, falls through to the generic message.
            if (sqlState != null && sqlState.startsWith("28")) {
                AlertsManager.showError("Authentication failed",
                        "Username or password incorrect. Check your credentials.");
            } else if (sqlState != null && sqlState.startsWith("08")) {
                AlertsManager.showError("Connection error", e.getMessage());
            } else {
                AlertsManager.showError("PostgreSQL Error", message);
            }
        } catch (Exception e) {
            // Catches non-SQL failures, such as an unparsable port, so the dialog stays open for
            // correction.
            AlertsManager.showError("Error", e.getMessage());
        }
    }

    /**
     * Toggles password visibility.
     *
     * Hides the PasswordField and shows the plain text field if the
     * PasswordField is visible, and the other way round otherwise.
     */
    private void togglePasswordVisibility() {
        // Both fields are kept in step by copying the text on each toggle, so whichever is visible
        // holds the current password.
        if (view.getPasswordField().isVisible()) {
            view.getVisiblePasswordField().setText(view.getPasswordField().getText());

            view.getPasswordField().setVisible(false);
            // Managed is cleared along with visibility so the hidden field takes no layout space
            // and the two fields occupy the same slot.
            view.getPasswordField().setManaged(false);

            view.getVisiblePasswordField().setVisible(true);
            view.getVisiblePasswordField().setManaged(true);
        } else {
            view.getPasswordField().setText(view.getVisiblePasswordField().getText());

            view.getVisiblePasswordField().setVisible(false);
            view.getVisiblePasswordField().setManaged(false);

            view.getPasswordField().setVisible(true);
            view.getPasswordField().setManaged(true);
        }
    }

    /**
     * Cancels the dialog deliberately.
     * The success flag is set to false.
     */
    private void abortConnect() {
        success = false;
        closeWindow();
    }

    // ========== Utils ==========

    /** Closes the configuration window. */
    private void closeWindow() {
        // Assumes the view is already attached to a scene inside a Stage.
        Stage stage = (Stage) view.getScene().getWindow();
        stage.close();
    }
}
