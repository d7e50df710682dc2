package utils;

import javafx.scene.text.Font;

public final class FontLoader {

    private FontLoader() {}

    public static void loadFonts() {
        load("/fonts/LeagueGothic-Regular.ttf");
        load("/fonts/IBMPlexMono-Regular.ttf");
        load("/fonts/IBMPlexMono-Bold.ttf");
        load("/fonts/IBMPlexMono-Light.ttf");
    }

    /**
     * Registers the font family globally; the size argument only affects the returned Font, which
     * is discarded.
     */
    private static void load(String path) {
        Font.loadFont(FontLoader.class.getResourceAsStream(path), 12);
    }
}
