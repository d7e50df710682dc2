/*
 * Drives the Create Database screen, which open() reaches by showing the app and firing the
 * dashboard button. A new name creates the database, stores it as Session.selectedDatabase and
 * enables Next. Next opens Create Table with that database already chosen. An empty name, an
 * existing name and a failing connection each report their own message and leave Next disabled.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import managers.DBConnectionManager;
import session.Session;
import support.FxTest;
import views.CreateDBView;
import views.CreateTableView;
import views.MainView;

class CreateDBTest extends FxTest {

    private static CreateDBView open() {
        showApp();
        fx(currentView(MainView.class).getBtnCreateDatabase()::fire);
        return currentView(CreateDBView.class);
    }

    @Test
    void createDatabaseThenNextToCreateTable() {
        CreateDBView view = open();
        String name = name();

        fx(() -> view.getDbNameField().setText(name));
        fx(view.getCreateButton()::fire);
        assertTrue(reply("OK").contains("Database created"));
        assertEquals(name, Session.selectedDatabase);
        assertFalse(get(view.getNextButton()::isDisabled));

        fx(view.getNextButton()::fire);
        CreateTableView createTable = currentView(CreateTableView.class);
        // The new database carries over into Create Table's combo through the session value set
        // above.
        assertEquals(name, get(createTable.getDatabaseComboBox()::getValue));
        assertTrue(get(createTable.getDatabaseComboBox()::getItems).contains("postgres"));
        // The combo lists postgres but not template1, so that template database is left out of the
        // choices.
        assertFalse(get(createTable.getDatabaseComboBox()::getItems).contains("template1"));
    }

    @Test
    void emptyExistingAndFailingNamesAreReported() {
        CreateDBView view = open();

        fx(view.getCreateButton()::fire);
        assertTrue(reply("OK").startsWith("Warning"));

        fx(() -> view.getDbNameField().setText("postgres"));
        fx(view.getCreateButton()::fire);
        assertTrue(reply("OK").contains("already exists"));

        // A wrong password makes the server reject the create; the message names the error and
        // Next stays disabled.
        DBConnectionManager.setCredentials(HOST, PORT, USER, "wrong");
        fx(() -> view.getDbNameField().setText(name()));
        fx(view.getCreateButton()::fire);
        assertTrue(reply("OK").contains("Error creating database"));
        assertTrue(get(view.getNextButton()::isDisabled));

        fx(view.getBackButton()::fire);
        assertTrue(currentView(Object.class) instanceof MainView);
    }
}
