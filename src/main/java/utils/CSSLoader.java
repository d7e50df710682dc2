/*
 * Resolves the app's stylesheet URLs once, when the class loads, and attaches them to new scenes
 * or to popup roots. create builds a Scene with all seven sheets and scales the root font size to
 * the primary screen's width. applyPopupStyles adds five of the sheets to a given root, leaving
 * out the main and table sheets.
 */
package utils;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Screen;

public final class CSSLoader {

    private CSSLoader() {}

    /**
     * getResource returns null for a missing file, so one absent stylesheet makes loading this
     * class fail.
     */
    private static final String STYLES =
            CSSLoader.class.getResource("/css/styles.css").toExternalForm();

    private static final String POPUP_STYLES =
            CSSLoader.class.getResource("/css/stylesPopups.css").toExternalForm();

    private static final String TABLE_STYLES =
            CSSLoader.class.getResource("/css/stylesTables.css").toExternalForm();

    private static final String ALERTS_STYLES =
            CSSLoader.class.getResource("/css/stylesAlerts.css").toExternalForm();

    private static final String TOASTS_STYLES =
            CSSLoader.class.getResource("/css/stylesToasts.css").toExternalForm();

    private static final String SCROLLBAR_STYLES =
            CSSLoader.class.getResource("/css/stylesCustomBars.css").toExternalForm();

    private static final String SQL_HIGHLIGHT_STYLES =
            CSSLoader.class.getResource("/css/sqlHighlight.css").toExternalForm();


    public static Scene create(Parent root) {
        Scene scene = new Scene(root);
        scene.getStylesheets().add(STYLES);
        scene.getStylesheets().add(POPUP_STYLES);
        scene.getStylesheets().add(TABLE_STYLES);
        scene.getStylesheets().add(ALERTS_STYLES);
        scene.getStylesheets().add(TOASTS_STYLES);
        scene.getStylesheets().add(SCROLLBAR_STYLES);
        scene.getStylesheets().add(SQL_HIGHLIGHT_STYLES);

        // 1080p baseline → 1.0x, 4K → 2.0x, Ultrawide → proportional
        double scale = Screen.getPrimary().getBounds().getWidth() / 1920.0;
        // Example: a 2560-pixel-wide screen gives a scale of 1.333 and a base font of about
        // 21.33px, while a 1920-pixel screen gives exactly 16.
        double baseFont = 16 * scale;

        // Set as an inline style on the root, where descendants that set no font size of their own
        // inherit it.
        scene.getRoot().setStyle("-fx-font-size: " + baseFont + "px;");

        return scene;
    }

    public static void applyPopupStyles(Parent root) {
        root.getStylesheets().add(POPUP_STYLES);
        root.getStylesheets().add(ALERTS_STYLES);
        root.getStylesheets().add(TOASTS_STYLES);
        root.getStylesheets().add(SCROLLBAR_STYLES);
        root.getStylesheets().add(SQL_HIGHLIGHT_STYLES);
    }
}
