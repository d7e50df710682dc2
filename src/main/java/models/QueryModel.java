package models;

import java.util.List;
import java.util.Map;

/**
 * Tabular data: the column names in order and the rows, each a map from column name to value.
 */
public class QueryModel {

    private final List<String> columns;
    private final List<Map<String, Object>> rows;

    /**
     * The lists are kept as passed, not copied. A row without a key for a column yields null for
     * it.
     */
    public QueryModel(List<String> columns, List<Map<String, Object>> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
