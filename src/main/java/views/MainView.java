/*
 * Builds the start dashboard as a BorderPane with a large banner in the center, a column of four
 * buttons on the right and a row of three buttons at the bottom. It only lays out and styles
 * controls through CSS classes. Handlers are attached elsewhere through the getters.
 */
package views;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class MainView extends BorderPane {

    // Rechte Seite: 4 Buttons
    private final Button btnChangeConfig = new Button("Change Configuration");
    private final Button btnShowStatus =    new Button("Connection Status");
    private final Button btnShowAbout =     new Button("About this App");
    private final Button btnSuperUser =     new Button("SuperUser");

    // Bottom: 3 Buttons
    private final Button btnCreateDatabase = new Button("Create Database");
    private final Button btnCreateTable =    new Button("Create Table");
    private final Button btnQueryTool =      new Button("QueryTool");

    public MainView() {
        buildUI();
    }

    private void buildUI() {

        // mittige Ebene
        Label banner = new Label("MyPostGre");
        banner.getStyleClass().add("hero");
        StackPane center = new StackPane(banner);
        center.setAlignment(Pos.CENTER);
        // The negative left margin of -100 - 60 = -160 px shifts the banner 160 px left of its
        // centered position rather than adding space.
        StackPane.setMargin(banner, new Insets(0, 0, 0, -100 - 60)); // linke Verschiebung
        setCenter(center);

        // rechte Buttons
        VBox rightBox = new VBox(20);
        rightBox.setAlignment(Pos.TOP_RIGHT);
        rightBox.setPadding(new Insets(20, 10, 0, 0)); // Abstand vom Rand
        btnChangeConfig.getStyleClass().add("pops-button");
        // An unbounded max width plus setFillWidth(true) below lets the VBox stretch each button
        // to the column's width, so all four match the widest one.
        btnChangeConfig.setMaxWidth(Double.MAX_VALUE);

        btnShowStatus.getStyleClass().add("pops-button");
        btnShowStatus.setMaxWidth(Double.MAX_VALUE);

        btnShowAbout.getStyleClass().add("pops-button");
        btnShowAbout.setMaxWidth(Double.MAX_VALUE);

        btnSuperUser.getStyleClass().add("pops-button");
        // A second style class on top of pops-button lets CSS style this one button apart from the
        // other three.
        btnSuperUser.getStyleClass().add("superuser-button");
        btnSuperUser.setMaxWidth(Double.MAX_VALUE);
        rightBox.setFillWidth(true);
        rightBox.getChildren().addAll(btnChangeConfig, btnShowStatus, btnShowAbout, btnSuperUser);
        setRight(rightBox);

        // unten: 3 Buttons
        HBox bottomBox = new HBox(60);
        // Bottom-center alignment keeps the row centered, with 60 px between buttons, 40 px above
        // and 30 px below.
        bottomBox.setAlignment(Pos.BOTTOM_CENTER);
        bottomBox.setPadding(new Insets(40, 0, 30, 0));

        btnCreateDatabase.getStyleClass().add("views-button");
        btnCreateDatabase.setMaxWidth(Double.MAX_VALUE);

        btnCreateTable.getStyleClass().add("views-button");
        btnCreateTable.setMaxWidth(Double.MAX_VALUE);

        btnQueryTool.getStyleClass().add("views-button");
        btnQueryTool.setMaxWidth(Double.MAX_VALUE);

        bottomBox.getChildren().addAll(btnCreateDatabase, btnCreateTable, btnQueryTool);
        setBottom(bottomBox);
    }

    // Getters

    public Button getBtnChangeConfig() {
        // Each getter returns the same instance placed in the layout, so a handler set on it acts
        // on the visible button.
        return btnChangeConfig;
    }

    public Button getBtnShowStatus() {
        return btnShowStatus;
    }

    public Button getBtnShowAbout() {
        return btnShowAbout;
    }

    public Button getBtnSuperUser() {
        return btnSuperUser;
    }

    public Button getBtnCreateDatabase() {
        return btnCreateDatabase;
    }

    public Button getBtnCreateTable() {
        return btnCreateTable;
    }

    public Button getBtnQueryTool() {
        return btnQueryTool;
    }
}
