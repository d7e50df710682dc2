package utils;

import javafx.scene.image.Image;

public final class IconLoader {

    private IconLoader() {}

    /**
     * The application icon from /icons/icon.png, used by every window and alert.
     */
    public static Image getAppIcon() {
        // Each call loads a new Image from the classpath.
        return new Image(IconLoader.class.getResource("/icons/icon.png").toExternalForm());
    }
}
