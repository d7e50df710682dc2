/*
 * Connects the main view's buttons to screen switches and popups. The create database, create
 * table, query tool and superuser actions first check whether a database connection is configured.
 * If it is not, they show a warning and stop. The config, status and about popups run without that
 * check.
 */
package controllers;

import javafx.scene.control.Alert;

import managers.AlertsManager;
import managers.DBConnectionManager;
import managers.PopupManager;

import navigation.ViewFactory;
import navigation.ViewSwitcher;

import views.MainView;

public class MainController {
    private final MainView view;

    /**
     * The handlers are attached once, during construction, so the view must already hold its
     * buttons when it is passed in.
     */
    public MainController(MainView view) {
        this.view = view;
        initActions();
    }

    private void initActions() {
        view.getBtnCreateDatabase().setOnAction(e -> {
            // When no connection is configured, the handler warns and returns before ViewSwitcher
            // is called, so the current screen stays in place.
            if (!DBConnectionManager.isConfigured()) {
                showBlockedAlert("Create Database");
                return;
            }
            ViewSwitcher.switchTo(ViewFactory.createDBView());
        });

        view.getBtnCreateTable().setOnAction(e -> {
            if (!DBConnectionManager.isConfigured()) {
                showBlockedAlert("Create Table");
                return;
            }
            ViewSwitcher.switchTo(ViewFactory.createTableView());
        });

        view.getBtnQueryTool().setOnAction(e -> {
            if (!DBConnectionManager.isConfigured()) {
                showBlockedAlert("QueryTool");
                return;
            }
            ViewSwitcher.switchTo(ViewFactory.queryView());
        });

        // These three actions are not gated, so the configuration can be set before any guarded
        // feature is used.
        view.getBtnChangeConfig().setOnAction(e -> PopupManager.newConfigPopup());
		view.getBtnShowStatus().setOnAction(e -> PopupManager.showConnectionStatus());
        view.getBtnShowAbout().setOnAction(e -> PopupManager.openAboutPopup());

		view.getBtnSuperUser().setOnAction(e -> {
			if (!DBConnectionManager.isConfigured()) {
				showBlockedAlert("Superuser");
				return;
			}
			PopupManager.openSuperUser();

		});
    }

	/**
	 * The function name is wrapped in quotes, so "Create Table" gives the message "Create Table"
	 * is not available without configuration.
	 */
	private void showBlockedAlert(String function) {
		AlertsManager.showAlert(
				Alert.AlertType.WARNING,
				"Access denied",
				"\"" + function + "\" is not available without configuration"
		);

	}
}
