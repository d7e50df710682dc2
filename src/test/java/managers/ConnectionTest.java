/*
 * Checks the Connect and New Configuration dialogs built on DBConfigPopup and the dashboard
 * buttons that depend on a connection. connect() fills a named dialog's four visible text fields
 * as host, port, user and password, then presses Connect. Tests then read the reply dialogs, the
 * settings stored in DBConnectionManager, and whether the dialog is still open.
 * setCredentials(null, null, null, null) sets up the unconfigured state wherever a test needs it.
 */
package managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import popups.views.DBConfigPopup;
import support.FxTest;
import views.MainView;

class ConnectionTest extends FxTest {

    /** Fills the open Connect dialog and presses Connect. */
    private static void connect(String title, String host, String port, String user, String password) {
        DBConfigPopup popup = (DBConfigPopup) window(title).getScene().getRoot();
        // Filtering on isVisible drops whichever of the two password fields is hidden, so the four
        // fields left are host, port, user and password in that order.
        List<TextField> fields = get(() -> popup.lookupAll(".text-field").stream()
                .map(TextField.class::cast).filter(TextField::isVisible).toList());
        fx(() -> {
            fields.get(0).setText(host);
            fields.get(1).setText(port);
            fields.get(2).setText(user);
            fields.get(3).setText(password);
        });
        fx(popup.getConnectButton()::fire);
    }

    @Test
    void loginKeepsCredentialsAndEyeShowsPassword() {
        DBConnectionManager.setCredentials(null, null, null, null);
        fx(DBLoginManager::show);

        DBConfigPopup popup = (DBConfigPopup) window("Connect").getScene().getRoot();
        fx(() -> popup.getPasswordField().setText(PASSWORD));
        // The eye button toggles: the first press shows the password as plain text, the second
        // returns to the masked field.
        fx(popup.getPasswordVisibilityButton()::fire);
        assertTrue(get(popup.getVisiblePasswordField()::isVisible));
        assertEquals(PASSWORD, get(popup.getVisiblePasswordField()::getText));
        fx(popup.getPasswordVisibilityButton()::fire);
        assertTrue(get(popup.getPasswordField()::isVisible));

        connect("Connect", HOST, PORT, USER, PASSWORD);
        assertTrue(reply("OK").startsWith("Connection successful"));
        assertNull(window("Connect"));
        // A successful login closes the dialog and stores host, port and user as typed.
        assertEquals(List.of(HOST, PORT, USER),
                List.of(DBConnectionManager.getHost(), DBConnectionManager.getPort(), DBConnectionManager.getUser()));
    }

    @Test
    void failedLoginsNameTheirCauseAndKeepTheDialog() {
        DBConnectionManager.setCredentials(null, null, null, null);
        fx(DBLoginManager::show);

        // A password of one space counts as an unfilled field.
        connect("Connect", HOST, PORT, USER, " ");
        assertTrue(reply("OK").contains("Please fill in all fields"));
        connect("Connect", HOST, PORT, USER, "wrong");
        assertTrue(reply("OK").startsWith("Authentication failed"));
        // Port 1 gets "Connection error", while a non-numeric port gets a plain "Error". None of
        // the four attempts leaves the manager configured.
        connect("Connect", HOST, "1", USER, PASSWORD);
        assertTrue(reply("OK").startsWith("Connection error"));
        connect("Connect", HOST, "port", USER, PASSWORD);
        assertTrue(reply("OK").startsWith("Error"));
        assertFalse(DBConnectionManager.isConfigured());

        fx(((DBConfigPopup) window("Connect").getScene().getRoot()).getCancelButton()::fire);
        // The first Cancel asks, and choosing Back to Login keeps the dialog open.
        assertTrue(reply("Back to Login").startsWith("Configuration unset"));
        fx(((DBConfigPopup) window("Connect").getScene().getRoot()).getCancelButton()::fire);
        reply("Continue without Login");
        // The second Cancel, continued without login, closes the dialog after a "No active
        // connection" notice.
        assertTrue(reply("OK").startsWith("No active connection"));
        assertNull(window("Connect"));
    }

    @Test
    void changeConfigurationReportsWhetherItChanged() {
        showApp();
        MainView dashboard = currentView(MainView.class);

        fx(dashboard.getBtnChangeConfig()::fire);
        fx(((DBConfigPopup) window("New Configuration").getScene().getRoot()).getCancelButton()::fire);
        // Cancelling New Configuration reports that nothing changed.
        assertTrue(reply("OK").contains("Settings have NOT been changed"));

        fx(dashboard.getBtnChangeConfig()::fire);
        connect("New Configuration", "127.0.0.1", PORT, USER, PASSWORD);
        reply("OK");
        // A successful change gives two replies: the first is acknowledged, the second confirms
        // the update, and the new host is stored.
        assertTrue(reply("OK").contains("Configuration updated successfully"));
        assertEquals("127.0.0.1", DBConnectionManager.getHost());
    }

    @Test
    void connectionStatusShowsSettingsOrNotSet() {
        showApp();
        MainView dashboard = currentView(MainView.class);
        fx(dashboard.getBtnShowStatus()::fire);
        // The status window lists one popup-field label each for host, port and user, in that
        // order.
        assertEquals(List.of("Host: " + HOST, "Port: " + PORT, "User: " + USER), fields());
        fx(() -> window("Connection Status").close());

        DBConnectionManager.setCredentials(null, null, null, null);
        fx(dashboard.getBtnShowStatus()::fire);
        // Unset values show as "- not set -".
        assertEquals(List.of("Host: - not set -", "Port: - not set -", "User: - not set -"), fields());
    }

    private static List<String> fields() {
        Parent root = window("Connection Status").getScene().getRoot();
        return get(() -> root.lookupAll(".popup-field").stream().map(n -> ((Label) n).getText()).toList());
    }

    @Test
    void gatedButtonsAreBlockedWithoutConfiguration() {
        showApp();
        MainView dashboard = currentView(MainView.class);
        DBConnectionManager.setCredentials(null, null, null, null);

        // Each of these four buttons must refuse with "Access denied" while unconfigured, and none
        // may leave the dashboard.
        for (var button : List.of(dashboard.getBtnCreateDatabase(), dashboard.getBtnCreateTable(),
                dashboard.getBtnQueryTool(), dashboard.getBtnSuperUser())) {
            fx(button::fire);
            assertTrue(reply("OK").startsWith("Access denied"), button.getText());
        }
        assertTrue(currentView(Object.class) instanceof MainView);
    }
}
