package popups.views;

import java.net.URL;

import javafx.animation.FadeTransition;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * Custom splash screen window displaying a scaled image (50% screen width, max 1200px)
 * without any window decorations (borderless). Supports fade-in and fade-out animations.
 * <p>
 * Use {@link #show()} to display the splash image and initiate the fade-in effect,
 * and {@link #close(Runnable)} to fade out the image, close the window,
 * and execute a completion callback.
 */
public class SplashPopup {

    /**
     * Shared static state: there is only one splash at a time. close sets it back to null.
     */
    private static Stage splash;

    /**
     * Displays the splash window with a fade-in animation.
     * <p>
     * The image is scaled to 50% of the primary screen's visual width,
     * with a maximum width of 1200 pixels, maintaining the aspect ratio.
     *
     * @return {@code true} if the splash was successfully displayed, {@code false} if the image could not be loaded.
     */
    public static boolean show() {
        // A missing image resource gives false, and the caller can go on without a splash.
        URL url = SplashPopup.class.getResource("/images/splash.jpg");
        if (url == null) return false;

        // The transparent style gives a window with no decorations. Together with the transparent
        // scene fill, only the image is visible.
        splash = new Stage(StageStyle.TRANSPARENT);
        Image img;
        try {
            img = new Image(url.toExternalForm());
        } catch (Exception ex) {
            splash = null;
            return false;
        }
        ImageView iv = new ImageView(img);
        iv.setPreserveRatio(true);
        iv.setSmooth(true);

        Rectangle2D vb = Screen.getPrimary().getVisualBounds();

        // The target width is half the usable screen width, capped at 1200px. On a 1920px-wide
        // screen that gives 960px. On a 3840px screen it is capped at 1200px.
        double targetW = Math.min(vb.getWidth() * 0.50, 1200);
        // The height uses the same scale so the aspect ratio is kept. For example, a 2000×1000
        // image at 960px wide becomes 480px high.
        double scale   = targetW / img.getWidth();
        double targetH = img.getHeight() * scale;

        iv.setFitWidth(targetW);
        iv.setFitHeight(targetH);

        StackPane root = new StackPane(iv);
        Scene scene = new Scene(root);
        scene.setFill(Color.TRANSPARENT);

        splash.setScene(scene);
        // The window is sized from the scene after the fit sizes are set, so centerOnScreen
        // centers the final size.
        splash.sizeToScene();
        splash.centerOnScreen();
        splash.show();

        // The root starts fully transparent and fades in over 600ms after the window is shown.
        FadeTransition fadeIn = new FadeTransition(Duration.millis(600), root);
        fadeIn.setFromValue(0);
        fadeIn.setToValue(1);
        fadeIn.play();

        return true;
    }

    /**
     * Fades out the splash window and closes it after the animation completes.
     * If the splash is not currently visible, {@code afterClose} is executed immediately.
     *
     * @param afterClose an optional {@link Runnable} to execute after the splash is closed
     */
    public static void close(Runnable afterClose) {
        // With no splash open, the callback runs at once, so startup goes on even if show failed
        // or was never called.
        if (splash == null) {
            if (afterClose != null) afterClose.run();
            return;
        }

        FadeTransition fadeOut = new FadeTransition(Duration.millis(600), splash.getScene().getRoot());
        fadeOut.setFromValue(1);
        fadeOut.setToValue(0);
        // The window is closed and the reference cleared only after the fade finishes. The
        // callback runs last, so the next step starts after the splash is gone.
        fadeOut.setOnFinished(e -> {
            splash.close();
            splash = null;
            if (afterClose != null) {
                afterClose.run();
            }
        });
        fadeOut.play();
    }
}
