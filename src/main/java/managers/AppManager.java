package managers;

import java.net.URL;

import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import navigation.ViewFactory;
import navigation.ViewSwitcher;

import utils.CSSLoader;
import utils.FontLoader;

/**
 * Initializes and starts the JavaFX application window,
 * loads view content, styles, fonts, and sets the background style.
 * 
 * This class also handles window dimensions, close request behavior,
 * and view switching via {@link ViewSwitcher}.
 */
public class AppManager {
    private final Stage stage;

    /**
     * Constructs the AppManager with the main application stage.
     *
     * @param stage main JavaFX application {@link Stage}
     */
    public AppManager(Stage stage) {
        this.stage = stage;
    }

    /**
     * Starts the application GUI setup:
     * loads fonts, root layout, background,
     * view switcher, scene, styles, and window behavior.
     */
    public void start() {

        FontLoader.loadFonts();

        StackPane root = new StackPane();
        root.getStyleClass().add("main-root");
        setBackground(root);
        // The switcher is initialised with the root before the main view is added, so later view
        // switches act on this same pane.
        ViewSwitcher.init(root);
        root.getChildren().add(ViewFactory.mainView());

        Scene scene = CSSLoader.create(root);

        stage.setScene(scene);
        stage.setMaximized(true);
        stage.setResizable(true);
        stage.setTitle("MyPostGre");

        URL icon = getClass().getResource("/icons/icon.png");
        // Icon loading is best effort: a missing resource or an image that fails to decode leaves
        // the window without an icon.
        if (icon != null) {
            Image image = new Image(icon.toExternalForm());
            if (!image.isError()) {
                stage.getIcons().add(image);
            }
        }
        stage.show();
        // Consuming the event keeps the window open; any answer other than "Yes", including
        // closing the dialog, cancels the close.
        stage.setOnCloseRequest((WindowEvent event) -> {
            boolean close = AlertsManager.showConfirm("Info", "Close MyPostGre?", null, "Yes", "No");
            if (!close) {
                event.consume();
            }
        });
    }

    /**
     * Applies the background style to the root pane,
     * using the fallback style class if the wallpaper image is not found.
     *
     * @param root the root {@link StackPane} layout
     */
    private void setBackground(StackPane root) {
        URL wallpaper = getClass().getResource("/images/wallpaper.png");
        // Only the presence of the wallpaper resource is checked here; the image itself is applied
        // by the "wallpaper" style class.
        if (wallpaper != null) {
            root.getStyleClass().add("wallpaper");
        } else {
            root.getStyleClass().add("fallback");
        }
    }
}
