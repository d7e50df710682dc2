package utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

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
     * is discarded. Font.loadFont does not close the stream, so it is closed here.
     */
    private static void load(String path) {
        try (InputStream in = FontLoader.class.getResourceAsStream(path)) {
            Font.loadFont(in, 12);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
