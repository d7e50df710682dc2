/*
 * Builds a scrollable help popup: a top bar that holds a close button, then a scroll pane of
 * titled text blocks. The constructor fills one content box with blocks in the order they appear
 * on screen. Each block comes from one of two helper methods. These differ only in the style class
 * of the title and the gap between title and body. The close handler finds its Stage through the
 * scene, so the popup must be shown inside a Stage's scene before the button is pressed.
 */
package popups.views;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The {@code AboutPopup} class represents an informational popup window
 * used to display general information about the application.
 * <p>
 * This component includes:
 * <ul>
 *     <li>A close button with popup styling</li>
 *     <li>Titled sections and subsections</li>
 *     <li>Formatted text for the app description</li>
 * </ul>
 * <p>
 * The popup is styled using {@code popup-window} and supports
 * automatic text wrapping for readability.
 */
public class AboutPopup extends VBox {

    /**
     * Declared final and wired once in the constructor. The button is the only way out that this
     * view offers.
     */
    private final Button closeButton = new Button("\u2715");

    /**
     * Constructs the {@code AboutPopup} window, including its sections and informational text.
     */
    public AboutPopup() {
        // The style class ties the popup to the stylesheet. A spacing of 20 separates the top bar
        // from the scroll pane below it.
        getStyleClass().add("popup-window");
        setSpacing(20);

        // Close button
        closeButton.getStyleClass().add("popup-close-button");
        // Turning off focus traversal keeps Tab navigation and the first focus on open away from
        // the close button.
        closeButton.setFocusTraversable(false);
        // The window is looked up when the button is clicked, not when the popup is built. During
        // construction getScene() is still null, because the popup has not been added to a scene
        // yet. The cast throws ClassCastException if the scene's window is not a Stage.
        closeButton.setOnAction(_ -> {
            Stage stage = (Stage) getScene().getWindow();
            stage.close();
        });

        // The StackPane stretches across the popup's width, and TOP_RIGHT alignment pins the
        // button to its right edge.
        StackPane topBar = new StackPane();
        topBar.getStyleClass().add("popup-about-topbar");
        StackPane.setAlignment(closeButton, Pos.TOP_RIGHT);
        topBar.getChildren().add(closeButton);
        getChildren().add(topBar);

        // A spacing of 20 separates consecutive blocks. The argument order of addAll below is the
        // order in which the blocks are displayed.
        VBox content = new VBox(20);
        // In the text blocks, a line ending in \s\ joins the next line with exactly one space, so
        // each such paragraph becomes a single string that the label wraps itself. Blank lines
        // inside a text block stay as paragraph breaks. Subsections sit between sections so that
        // they read as details of the section before them.
        content.getChildren().addAll(
                section("Overview",
                        """
                        MyPostGre is a compact, beginner-friendly and easy-to-use database client for PostgreSQL.\s\
                        It helps you create, modify, and query databases and tables without getting lost in clutter.\s\
                        Simple layout, clear tools, and a workflow that stays out of your way."""
                ),
                section("Dashboard",
                        "The Dashboard is your central hub. It\u2019s where you can see all core features at a glance and jump straight into whatever you need. Everything is laid out clearly so you don\u2019t waste time searching for tools."),
                section("Create Database",
                        "In this section, you can create a new PostgreSQL database with a single click. Once the database is created, the \u201CNext\u201D button becomes active, letting you move straight on to creating your first table."),
                section("Create Table",
                        """
                        In this section, you can create tables and columns. You can either use the built-in form or switch to Expert Mode to write your table and column definitions manually. Structural commands like DELETE or DROP are not allowed here.

                        In Expert Mode, keep in mind that commands must not end with a semicolon \u2014 this is a safety measure to prevent SQL injection. If you\u2019ve selected a database, the button next to it lets you instantly check which tables already exist.

                        Also remember: if you create a table with a capital letter at the beginning, you\u2019ll need to wrap the name in double quotes when querying it. PostgreSQL is strict about this and automatically converts unquoted identifiers to lowercase. The easiest way to avoid this is to simply use lowercase table names from the start."""),
                subsection("Guided Mode Input Rules",
                        """
                        In Guided Mode, you can enter different constraint values."""),
subsection("Please Note: Default",
        """
        Do not write down "DEFAULT" in the default field! The app generates Default SQL syntax automatically."""),
subsection("Please Note: Constraints",
        """
        Enter valid SQL fragments that extend the column definition. The entered text is\s\
        appended unchanged to the generated SQL. The application does not modify or\s\
        validate this field. Use this option for advanced PostgreSQL features that are not\s\
        covered by the guided fields.

        Examples:
        - CHECK (age >= 0)
        - COLLATE "de_DE"
        - REFERENCES users(id)
        - REFERENCES users(id) ON UPDATE CASCADE ON DELETE CASCADE
        - GENERATED ALWAYS AS IDENTITY
        - DEFERRABLE INITIALLY DEFERRED
        - EXCLUDE USING gist (column WITH =)

        Invalid examples:
        - ON UPDATE CASCADE — requires a REFERENCES clause.
        - CREATE INDEX idx_users ON users(id) — this is a separate SQL statement, not a column definition.

        Please use the QueryTool or the SuperUser area for those commands!
        """),
                section("QueryTool",
                        """
                        In this section, you can pick a PostgreSQL database, browse its tables, and then write almost any kind of query or data-editing command by hand. Structural operations like DELETE, DROP, or TRUNCATE, as well as user management, aren\u2019t allowed here \u2014 those belong to SuperUser.

                        Remember that column names starting with a capital letter also need to be wrapped in double quotes so PostgreSQL can find them. For example: insert into table name ("ID", "Number") and not (ID, Number)!

                        Also keep in mind that, for security reasons (SQL injection), commands must be written WITHOUT a trailing semicolon.

                        You can import data from Excel and export query results to Excel or CSV."""),
                section("SuperUser",
                        """
                        The SuperUser area is the most sensitive part of this app and should only be used if you know what you\u2019re doing. In this special area, nothing is restricted \u2014 you can dive straight into the structure of a database and run commands like DROP, TRUNCATE, and DELETE, as well as create users and assign permissions.

                        Please note: To execute a command press ctrl + enter!"""),
                section("Connection Status",
                        "A small widget that gives you a quick overview of your current connection details and login status. It\u2019s a simple way to keep track of how you\u2019re connected at the moment."),
                section("Change Configuration",
                        "If you need to switch the host, user, or port during your session, this small widget lets you update your connection settings on the fly \u2014 no need to close or restart the app."),
                section("Legal Notice",
                        """
                        I\u2019m not liable for any damage that may occur from using this app. MyPostGre is free to use.

                        My Website: https://portfolio.example"""),
                section("Final Note",
                        "This app is optimized for desktop screens. It works only to a limited extent on tablets and isn\u2019t suitable for use on mobile phones.")
        );

        // With fit-to-width the content takes the viewport's width. Wrapping labels then reflow
        // when the popup is resized, and only vertical scrolling is needed.
        ScrollPane scrollPane = new ScrollPane(content);
        scrollPane.setFitToWidth(true);
        scrollPane.getStyleClass().add("popup-scroll");
        getChildren().add(scrollPane);
    }

    /**
     * Creates a formatted section with a title and body text block.
     *
     * @param title the section title
     * @param body  the descriptive text to display below the title
     * @return a {@link VBox} containing the styled section
     */
    private VBox section(String title, String body) {
        // Builds a block with a popup-title heading above a wrapping body label; see the
        // subsection helper for the only differences.
        Label head = new Label(title);
        head.getStyleClass().add("popup-title");

        Label txt = new Label(body);
        txt.getStyleClass().add("popup-body");
        // Wrapping breaks lines at the label's width. That width comes from the content box, which
        // follows the scroll pane's viewport.
        txt.setWrapText(true);

        VBox box = new VBox(head, txt);
        // A gap of 10 between heading and body, compared with 6 in the subsection helper, makes
        // top-level sections look looser.
        box.setSpacing(10);
        return box;
    }

    /**
     * Creates a formatted subsection with a smaller title and body text block.
     */
    private VBox subsection(String title, String body) {
        // Same structure as the section helper, but with the popup-subtitle class and a smaller
        // gap, so subsections look nested under the section before them.
        Label head = new Label(title);
        head.getStyleClass().add("popup-subtitle");

        Label txt = new Label(body);
        txt.getStyleClass().add("popup-body");
        txt.setWrapText(true);

        VBox box = new VBox(head, txt);
        box.setSpacing(6);
        return box;
    }

}
