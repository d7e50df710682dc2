/*
 * Wires the create-database screen's three buttons: create checks the connection configuration and
 * a trimmed name, asks DatabaseService to create it, and on success records the name in Session
 * and enables Next; Next and Back switch views through ViewFactory.
 */
package controllers;

import java.sql.SQLException;

import javafx.scene.control.Alert.AlertType;

import managers.AlertsManager;
import managers.DBConnectionManager;

import navigation.ViewFactory;
import navigation.ViewSwitcher;

import services.DatabaseService;

import session.Session;

import views.CreateDBView;

public class CreateDBController {

	private final CreateDBView view;
	private final DatabaseService databaseService = new DatabaseService();

	public CreateDBController(CreateDBView view) {
		this.view = view;
		initActions();
	}

	private void initActions() {
		view.getCreateButton().setOnAction(e -> createDatabase());
		view.getNextButton().setOnAction(e -> goNext());
		view.getBackButton().setOnAction(e -> goBack());
	}

	private void createDatabase() {
		// Checked first so an unconfigured connection reports an error before the name field is
		// read.
		if (!DBConnectionManager.isConfigured()) {
			AlertsManager.showAlert(AlertType.ERROR, "Error",
					"No configuration");
			return;
		}

		String dbName = view.getDbNameField().getText().trim();

		if (dbName.isEmpty()) {
			AlertsManager.showAlert(AlertType.WARNING, "Warning",
					"Pleade enter database name");
			return;
		}

		try {
			boolean success = databaseService.createDatabase(dbName);

			if (success) {
				AlertsManager.showAlert(AlertType.INFORMATION, "Success",
						"Database created");
				view.getDbNameField().clear();
				// Remembers the created name in the shared Session before enabling Next.
				Session.selectedDatabase = dbName;
				view.getNextButton().setDisable(false);
			} else {
				// A false result covers both an existing database and other failures, so the
				// message names both.
				AlertsManager.showAlert(AlertType.ERROR, "Error",
						"Database already exists or could not be created");
			}
		} catch (SQLException e) {
			AlertsManager.showAlert(AlertType.ERROR, "Error",
					"Error creating database");
		}
	}

	private void goNext() {
		ViewSwitcher.switchTo(ViewFactory.createTableView());
	}

	private void goBack() {
		ViewSwitcher.switchTo(ViewFactory.mainView());
	}
}
