/*
 * Fills the popup's list with the table names of the session's selected database as soon as the
 * controller is built, showing an error dialog if reading fails.
 */
package popups.controllers;

import java.sql.SQLException;
import java.util.List;

import managers.AlertsManager;

import popups.views.AllTablesPopup;

import services.Table;

import session.Session;

public class AllTablesController {

    private final AllTablesPopup view;
    private final Table tableService = new Table();

    public AllTablesController(AllTablesPopup view) {
        this.view = view;
        // Loading runs inside the constructor, so the view's list must already exist when this
        // controller is created.
        loadTables();
    }

    /**
     * Loads all tables from the current session database and
     * renders them into the ListView.
     */
    private void loadTables() {
        try {
            List<String> tables = tableService.listTables(Session.selectedDatabase);
            // setAll replaces any earlier entries, so the list shows only this load's result.
            view.getListView().getItems().setAll(tables);
        } catch (SQLException e) {
            AlertsManager.showError("Error", e.getMessage());
        }
    }
}
