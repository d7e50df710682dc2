/*
 * Shows a list of strings filling the pane's center; callers fill and read it through
 * getTableListView.
 */
package views;

import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;

public class TableViewer extends BorderPane {
    private final ListView<String> tableListView;

    public TableViewer() {
        tableListView = new ListView<>();
        setCenter(tableListView);
    }

    public ListView<String> getTableListView() {
        return tableListView;
    }
}
