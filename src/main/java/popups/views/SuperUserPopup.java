/*
 * Builds the super-user console view as a layout-only pane. It has a top bar with a database
 * selector and three buttons, a rich-text command editor with a hint label over it, and a list of
 * output lines below. No event handling is wired here; the getters hand the controls out so other
 * code can attach actions and fill the selector and console. Everything is assembled once, in the
 * constructor.
 */
package popups.views;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextFlow;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;

public class SuperUserPopup extends BorderPane {

    private final CodeArea commandInput = new CodeArea();
    /**
     * Wraps the editor so it scrolls; this pane, not the bare editor, is what goes into the
     * layout.
     */
    private final VirtualizedScrollPane<CodeArea> commandScrollPane =
            new VirtualizedScrollPane<>(commandInput);
    private final ComboBox<String> databaseComboBox = new ComboBox<>();
    /**
     * Each console entry is a TextFlow, so one output line can mix differently styled text runs.
     */
    private final ListView<TextFlow> consoleOutput = new ListView<>();
    private final Button clearConsoleButton = new Button("Clear Console");
    private final Button historyButton = new Button("Show History");
    private final Button closeButton = new Button("Close");
    private final Label commandPlaceholder = new Label("Remember: Press Ctrl + Enter to execute");
    /**
     * Layers the hint label over the editor's scroll pane, because later children of a StackPane
     * draw on top.
     */
    private final StackPane commandContainer = new StackPane();

    public SuperUserPopup() {
        buildUI();
    }

    private void buildUI() {

        // One size reused three ways: the selector's preferred width and the preferred heights of
        // both the editor and the console.
        final double fieldWidth = 300;

        setFocusTraversable(true);
        getStyleClass().add("popup-window");            // ROOT PANEL STYLE

        //top
        databaseComboBox.getStyleClass().add("popup-selector");

        databaseComboBox.setPrefWidth(fieldWidth);
        clearConsoleButton.getStyleClass().add("popup-button");
        historyButton.getStyleClass().add("popup-button");
        closeButton.getStyleClass().add("superuser-close-button");

        HBox buttonBar = new HBox(20);
        buttonBar.setAlignment(Pos.CENTER_LEFT);

        Region spacer = new Region();
        // The spacer takes all spare width, which pushes the three buttons to the right edge while
        // the selector stays on the left.
        HBox.setHgrow(spacer, Priority.ALWAYS);

        buttonBar.getStyleClass().add("superuser-button-bar");
        buttonBar.getChildren().addAll(
            databaseComboBox, spacer, clearConsoleButton, historyButton, closeButton);

        //middle
        VBox.setVgrow(commandScrollPane, Priority.ALWAYS);
        commandScrollPane.setMinHeight(40);
        commandScrollPane.setPrefHeight(fieldWidth);
        commandScrollPane.getStyleClass().add("superuser-editor");

        commandInput.setWrapText(true);
        commandInput.getStyleClass().add("superuser-input");

        commandPlaceholder.getStyleClass().add("superuser-placeholder");
        // Lets clicks pass through the hint to the editor beneath; without this, clicking over the
        // label would not reach the editor.
        commandPlaceholder.setMouseTransparent(true);
        // The hint is shown exactly while the editor lacks focus, whatever text the editor holds.
        commandPlaceholder.visibleProperty().bind(commandInput.focusedProperty().not());

        commandContainer.getChildren().addAll(commandScrollPane, commandPlaceholder);

        //bottom
        VBox.setVgrow(consoleOutput, Priority.ALWAYS);
        // Keeps at least a strip of console visible when the window is small, while the Vgrow
        // above lets it take any extra height.
        consoleOutput.setMinHeight(60);
        consoleOutput.setPrefHeight(fieldWidth);
        consoleOutput.getStyleClass().add("superuser-console");

        VBox content = new VBox(20);
        // The order here sets the top-to-bottom order: buttons, then editor, then console.
        content.getChildren().addAll(buttonBar, commandContainer, consoleOutput);

        setCenter(content);
    }

    //getters
    public CodeArea getCommandInput() {
        return commandInput;
    }
    public ListView<TextFlow> getConsoleOutput() {
        return consoleOutput;
    }
    public ComboBox<String> getDatabaseComboBox() {
        return databaseComboBox;
    }
    public Button getClearConsoleButton() {
        return clearConsoleButton;
    }
    public Button getHistoryButton() {
        return historyButton;
    }
    public Button getCloseButton() {
        return closeButton;
    }
}
