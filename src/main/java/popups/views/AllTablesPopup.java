package popups.views;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import popups.controllers.AllTablesController;

/**
 * The {@code AllTablesPopup} class represents a popup window
 * used to display a list of all available tables in the selected database.
 * <p>
 * It contains:
 * <ul>
 *     <li>A title label</li>
 *     <li>A {@link ListView} that displays the table names</li>
 *     <li>A close button to dismiss the popup</li>
 * </ul>
 * <p>
 * The list view is intended to be populated via {@link AllTablesController}
 * and the popup is styled using the {@code popup-window} CSS class.
 */
public class AllTablesPopup extends VBox {

    /**
     * Unicode escape for the multiplication-sign glyph used as the close button label.
     */
    private final Button closeButton = new Button("\u2715");
    /**
     * The view owns this list but never fills it. Its items come from outside through getListView.
     */
    private final ListView<String> listView = new ListView<>();

    /**
     * Constructs the popup UI with a header, list view for table names,
     * and a close button. Also registers the {@link AllTablesController}.
     */
    public AllTablesPopup() {
        getStyleClass().add("popup-window");
        setSpacing(20);

        // The controller gets this view while the constructor is still running, so it must not
        // rely on children that are added further down.
        new AllTablesController(this);

        closeButton.getStyleClass().add("popup-close-button");
        closeButton.setFocusTraversable(false);
        // The window is found through the Scene only when clicked. This assumes the popup sits
        // inside a Stage by then.
        closeButton.setOnAction(_ -> {
            Stage stage = (Stage) getScene().getWindow();
            stage.close();
        });

        StackPane topBar = new StackPane();
        // Keeps the close button pinned to the top right of the bar.
        StackPane.setAlignment(closeButton, Pos.TOP_RIGHT);
        topBar.getChildren().add(closeButton);

        Label title = new Label("Existing Tables");
        title.getStyleClass().add("popup-title");

        HBox header = new HBox(title);
        header.setAlignment(Pos.CENTER);

        listView.getStyleClass().add("popup-field");
        VBox content = new VBox(10, listView);
        content.setAlignment(Pos.TOP_CENTER);
        // The 20px padding keeps the list away from the popup edges. It is set in code, not in
        // CSS.
        content.setPadding(new Insets(20));

        getChildren().addAll(topBar, header, content);
    }

    /**
     * Returns the {@link ListView} used to display the available table names.
     *
     * @return the list view containing table names
     */
    public ListView<String> getListView() {
        return listView;
    }
}
