/*
 * Launches the JavaFX app: shows a splash popup, pauses one second only if it appeared, then
 * closes it and starts the AppManager on the primary stage.
 */
package app;

import javafx.animation.PauseTransition;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.util.Duration;

import managers.AppManager;
import managers.DBLoginManager;

import popups.views.SplashPopup;

public class Main extends Application {

	@Override
	public void start(Stage primaryStage) {
		boolean splashShown = SplashPopup.show();

		PauseTransition delay = new PauseTransition(
				Duration.seconds(splashShown ? 1 : 0));

		delay.setOnFinished(e -> {
			SplashPopup.close(() -> {
				AppManager manager = new AppManager(primaryStage);
				manager.start();
				// Queued with runLater so the login dialog opens after the manager has started the
				// main window.
				Platform.runLater(DBLoginManager::show);
			});
		});

		delay.play();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
