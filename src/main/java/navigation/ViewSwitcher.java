package navigation;

import javafx.animation.FadeTransition;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * Utility class for switching between views in a single-pane navigation.
 * Views are replaced within a {@link StackPane} to avoid scene swapping.
 */
public class ViewSwitcher {

    private static StackPane root;

    /**
     * Initializes the ViewSwitcher with the root container.
     *
     * @param rootNode The root StackPane of the application
     */
    public static void init(StackPane rootNode) {
        root = rootNode;
    }

    /**
     * Switches the active view with a fade transition.
     *
     * @param newView The new view to display
     */
    public static void switchTo(Parent newView) {
        // init must run before the first switch; without a root there is nowhere to place the
        // view.
        if (root == null) {
            throw new IllegalStateException("ViewSwitcher not initialized");
        }

        // Opacity is set to zero up front so the new view never flashes at full opacity before its
        // fade-in starts.
        newView.setOpacity(0);

        Node oldView = root.getChildren().isEmpty()
                ? null
                : root.getChildren().get(0);

        if (oldView != null) {
            FadeTransition fadeOut = new FadeTransition(Duration.millis(300), oldView);
            fadeOut.setFromValue(1);
            fadeOut.setToValue(0);

            // The swap waits until the fade-out finishes, so both views are never shown together;
            // a full switch takes 600 ms.
            fadeOut.setOnFinished(e -> {
                root.getChildren().setAll(newView);
                FadeTransition fadeIn = new FadeTransition(Duration.millis(300), newView);
                fadeIn.setFromValue(0);
                fadeIn.setToValue(1);
                fadeIn.play();
            });

            fadeOut.play();
        } else {
            // On the first switch there is nothing to fade out, so the view is placed directly and
            // only faded in.
            root.getChildren().setAll(newView);
            FadeTransition fadeIn = new FadeTransition(Duration.millis(300), newView);
            fadeIn.setFromValue(0);
            fadeIn.setToValue(1);
            fadeIn.play();
        }
    }
}
