/*
 * Checks the app's start through the stage that Main launches, using cleared credentials. The
 * dashboard must show seven buttons alongside a Connect window. A close request must be confirmed,
 * and cancelling the login must lead through a "Configuration unset" prompt. The About window must
 * scroll to its end and close with its cross button.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;

import managers.DBConnectionManager;
import support.FxTest;
import views.MainView;

class StartTest extends FxTest {

    @Test
    void startShowsDashboardThenLoginAndAsksBeforeClosing() throws Exception {
        // The Connect-window assertion below relies on all four credentials being cleared before
        // the application starts.
        DBConnectionManager.setCredentials(null, null, null, null);
        FxToolkit.setupApplication(Main.class);

        assertEquals("MyPostGre", get(stage::getTitle));
        MainView dashboard = currentView(MainView.class);
        assertEquals(7, get(() -> dashboard.lookupAll(".button").size()));
        assertNotNull(window("Connect"));

        // Answering No in the close dialog must leave the stage showing, as checked on the line
        // after.
        fx(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        assertTrue(reply("No").contains("Close MyPostGre?"));
        assertTrue(get(stage::isShowing));

        fx(button(get(() -> window("Connect").getScene().getRoot()), "Cancel")::fire);
        // Cancelling the login asks first; choosing to continue without login and then
        // acknowledging closes the Connect window but keeps the main stage open.
        assertTrue(reply("Continue without Login").startsWith("Configuration unset"));
        reply("OK");
        assertNull(window("Connect"));
        assertTrue(get(stage::isShowing));
    }

    @Test
    void aboutOpensScrollsAndCloses() {
        showApp();
        fx(button(currentView(MainView.class), "About this App")::fire);

        ScrollPane scroll = find(window("About").getScene().getRoot(), ScrollPane.class, _ -> true);
        fx(() -> scroll.setVvalue(1));
        assertEquals(1.0, get(scroll::getVvalue));

        Button close = button(window("About").getScene().getRoot(), "\u2715");
        fx(close::fire);
        assertNull(window("About"));
    }
}
