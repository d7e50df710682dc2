/*
 * Shows short-lived notification labels on a given pane, with a style class for each of three
 * kinds: info, warning or error. Each toast fades in over one second, stays for two, fades out
 * over one and is then removed from the pane, four seconds in all. Clicking a toast cuts this
 * short.
 */
package utils;

import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class Toasts {

    public static void showInfo(Pane toastPane, String message) {
        showToast(toastPane, message, "toast-info");
    }

    public static void showWarning(Pane toastPane, String message) {
        showToast(toastPane, message, "toast-warning");
    }

    public static void showError(Pane toastPane, String message) {
        showToast(toastPane, message, "toast-error");
    }

    private static void showToast(Pane toastPane, String message, String styleClass) {
        Label toast = new Label(message);
        toast.getStyleClass().addAll("toast-content", styleClass);
        toastPane.getChildren().add(toast);

        FadeTransition fadeIn = new FadeTransition(Duration.seconds(1), toast);
        fadeIn.setFromValue(0);
        fadeIn.setToValue(1);

        PauseTransition pause = new PauseTransition(Duration.seconds(2));

        FadeTransition fadeOut = new FadeTransition(Duration.seconds(1), toast);
        fadeOut.setFromValue(1);
        fadeOut.setToValue(0);
        // The toast is removed only when the fade-out finishes, so stopping the sequence early
        // also cancels this removal.
        fadeOut.setOnFinished(event -> toastPane.getChildren().remove(toast));

        SequentialTransition seq = new SequentialTransition(fadeIn, pause, fadeOut);
        seq.play();

        // Clicking a toast dismisses it early with a short fade
        toast.setOnMouseClicked(e -> {
            // The user data serves as a flag, so more clicks during the short fade do not start a
            // second one.
            if ("closing".equals(toast.getUserData())) {
                return;
            }
            toast.setUserData("closing");
            seq.stop();

            FadeTransition clickFade = new FadeTransition(Duration.millis(500), toast);
            // Fades from the current opacity, so a toast clicked during its fade-in does not jump
            // to fully visible.
            clickFade.setFromValue(toast.getOpacity());
            clickFade.setToValue(0);
            clickFade.setOnFinished(event -> toastPane.getChildren().remove(toast));
            clickFade.play();
        });
    }
}
