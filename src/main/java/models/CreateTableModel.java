/*
 * Keeps one column's name, type text, key and constraint flags, default value and two free
 * constraint texts as observable JavaFX properties. The type and its optional parameter are merged
 * into a single text at construction, so later edits act on that combined type. Table.createTable
 * reads the current property values when it builds the statement.
 */
package models;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * One column of the table being built. The column list's cells edit these properties, so they
 * hold what the table is created with.
 */
public class CreateTableModel {

    /**
     * The name as typed; createTable quotes it when building the statement.
     */
    private final StringProperty columnName;
    /**
     * Type and parameter merged into one text, e.g. NUMERIC with 10,2 gives NUMERIC(10,2);
     * createTable uses it as is.
     */
    private final StringProperty fullType;
    /**
     * Several columns may be flagged, and createTable gathers all of them into one PRIMARY KEY
     * clause.
     */
    private final BooleanProperty primaryKey;
    private final BooleanProperty notNull;
    private final BooleanProperty unique;
    /**
     * Appended after DEFAULT, trimmed, only when not blank.
     */
    private final StringProperty defaultValue;
    /**
     * Free constraint texts, appended trimmed and verbatim when not blank.
     */
    private final StringProperty constraint1;
    private final StringProperty constraint2;

    /**
     * The parameter goes in brackets after the type, e.g. VARCHAR(50); without one the type
     * stands alone.
     */
    public CreateTableModel(String columnName, String type, String parameter, boolean primaryKey,
                            boolean notNull, boolean unique, String defaultValue,
                            String constraint1, String constraint2) {
        this.columnName = new SimpleStringProperty(columnName);
        // An empty and a null parameter are treated alike, so VARCHAR with "" stays VARCHAR.
        this.fullType = new SimpleStringProperty(
                parameter == null || parameter.isEmpty() ? type : type + "(" + parameter + ")");
        this.primaryKey = new SimpleBooleanProperty(primaryKey);
        this.notNull = new SimpleBooleanProperty(notNull);
        this.unique = new SimpleBooleanProperty(unique);
        this.defaultValue = new SimpleStringProperty(defaultValue);
        this.constraint1 = new SimpleStringProperty(constraint1);
        this.constraint2 = new SimpleStringProperty(constraint2);
    }

    /**
     * The only plain getter; all other values are read through their properties.
     */
    public String getColumnName() { return columnName.get(); }

    public StringProperty columnNameProperty() { return columnName; }
    public StringProperty fullTypeProperty() { return fullType; }
    public BooleanProperty primaryKeyProperty() { return primaryKey; }
    public BooleanProperty notNullProperty() { return notNull; }
    public BooleanProperty uniqueProperty() { return unique; }
    public StringProperty defaultValueProperty() { return defaultValue; }
    public StringProperty constraint1Property() { return constraint1; }
    public StringProperty constraint2Property() { return constraint2; }
}
