/*
 * Fills the TableViewer's list with the tables of the database stored in Session, once, when the
 * controller is constructed.
 */
package controllers;

import java.sql.SQLException;

import managers.AlertsManager;

import services.Table;

import session.Session;

import views.TableViewer;

public class TableViewController {
    private final TableViewer view;
    private final Table tableService = new Table();

    public TableViewController(TableViewer view) {
        this.view = view;
        loadTables();
    }

    private void loadTables() {
        // With no database selected, the list keeps its current items and no query runs.
        if (Session.selectedDatabase == null) return;

        try {
            // setAll replaces any existing items rather than appending to them.
            view.getTableListView().getItems().setAll(
					tableService.listTables(Session.selectedDatabase)
            );
        } catch (SQLException e) {
            // If listing fails, an error dialog shows the SQL message and the list is left
            // unchanged.
            AlertsManager.showError(
                    "Error",
                    "Tables could not be loaded:\n" + e.getMessage()
            );
        }
    }
}
