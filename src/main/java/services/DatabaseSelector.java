/*
 * Fills a database combo box and records the user's choice in the shared Session state. populate
 * lists the databases, puts a placeholder first only when nothing is chosen, and selects the
 * current choice. handleSelection reads the box back, clears the session when the placeholder is
 * chosen, and reports whether the choice changed.
 */
package services;

import java.sql.SQLException;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;

import session.Session;

public class DatabaseSelector {

    public void populate(ComboBox<String> comboBox, DatabaseService databaseService) throws SQLException {
        // A failing query throws here, before the combo box is touched.
        List<String> databases = databaseService.listDatabases();

        ObservableList<String> items = FXCollections.observableArrayList();

        // Add a default prompt entry if no DB is selected
        if (Session.selectedDatabase == null) {
            items.add("-- Select --");
        }

        items.addAll(databases);
        comboBox.setItems(items);

        if (Session.selectedDatabase != null) {
            comboBox.getSelectionModel().select(Session.selectedDatabase);
        } else {
            comboBox.getSelectionModel().select("-- Select --");
        }
    }

    public boolean handleSelection(ComboBox<String> comboBox) {
        String selected = comboBox.getValue();

        if (selected == null || selected.equals("-- Select --")) {
            Session.selectedDatabase = null;
            return false;
        }

        // Example: with "a" stored, picking "b" returns true and picking "a" again returns false.
        boolean changed = !selected.equals(Session.selectedDatabase);
        Session.selectedDatabase = selected;
        return changed;
    }
}
