/*
 * Builds the screen for naming a new database: a title banner on top, a centered name field with
 * Create and Next buttons, and a back button at the bottom. The view attaches no actions itself;
 * other code reaches the controls through the getters and wires them. Focus is kept off the name
 * field in two ways. A click on the pane moves focus to the view. After the first layout pass, a
 * queued call focuses the center pane's parent, which is this view.
 */
package views;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CreateDBView extends BorderPane {

    private final TextField dbNameField = new TextField();
    private final Button createButton = new Button("Create");
    private final Button nextButton = new Button("Next");
    private final Button backButton = new Button("Back to Dashboard");

    public CreateDBView() {
        // Building in the constructor means every control is already in the layout before any
        // getter is called.
        buildUI();
    }

    private void buildUI() {

        setFocusTraversable(true);
        // Clicking empty space around the controls moves focus from the name field to the view.
        setOnMouseClicked(e -> requestFocus());

        // --- Top Label ---
        Label title = new Label("Create a PostgreSQL-Database");
        title.getStyleClass().add("banner");
        StackPane topPane = new StackPane(title);
        topPane.setPadding(new Insets(30, 0, 20, 0));
        setTop(topPane);

        // --- Center: Name-Input mit Buttons ---
        VBox centerBox = new VBox(20);
        centerBox.setAlignment(Pos.CENTER);
        centerBox.getStyleClass().add("center-box");

        dbNameField.getStyleClass().add("db-create-field");
        dbNameField.setPromptText("Enter name of the new database here ...");
        dbNameField.setAlignment(Pos.CENTER);

        HBox actionBox = new HBox(20);
        actionBox.setAlignment(Pos.CENTER);
        createButton.getStyleClass().add("views-button");
        nextButton.getStyleClass().add("views-button");
        // Nothing in this class enables Next, so code using getNextButton has to enable it.
        nextButton.setDisable(true); // zunächst deaktiviert
        // The margin adds to the VBox spacing, so the gap between the name field and the buttons
        // is 20 + 20 = 40 px.
        VBox.setMargin(actionBox, new Insets(20, 0, 20, 0)); // 20px Abstand nach oben und unten

        actionBox.getChildren().addAll(createButton, nextButton);
        centerBox.getChildren().addAll(dbNameField, actionBox);

        StackPane centerPane = new StackPane(centerBox);
        centerPane.setAlignment(Pos.CENTER);
        centerPane.setFocusTraversable(true);

        setCenter(centerPane);

        // --- Bottom: Zurück-Button ---
        HBox bottomBox = new HBox();
        bottomBox.setAlignment(Pos.BOTTOM_CENTER);
        bottomBox.setPadding(new Insets(40, 0, 30, 0));

        backButton.getStyleClass().add("views-button");
        backButton.setMaxWidth(Double.MAX_VALUE);

        bottomBox.getChildren().add(backButton);
        setBottom(bottomBox);

        // Fokus beim Start auf die View setzen
        Platform.runLater(() -> centerPane.getParent().requestFocus());

    }

    // --- Getter-Methoden ---
    public TextField getDbNameField() { return dbNameField; }
    /**
     * Each getter returns the control that buildUI placed in the layout, so listeners added
     * through it react to the visible control.
     */
    public Button getCreateButton() { return createButton; }
    public Button getNextButton() { return nextButton; }
    public Button getBackButton() { return backButton; }
}
