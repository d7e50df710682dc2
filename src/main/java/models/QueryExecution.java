package models;

/**
 * Data object representing the outcome of a single SQL execution.
 *
 * @implNote Immutable data holder without business logic.
 */
public class QueryExecution {

    /**
     * When hasResultSet is true the query produced rows in queryModel; otherwise updateCount
     * carries the JDBC update count instead.
     */
    private final boolean hasResultSet;
    private final QueryModel queryModel;
    private final int updateCount;

    public QueryExecution(boolean hasResultSet,
                          QueryModel queryModel,
                          int updateCount) {
        this.hasResultSet = hasResultSet;
        this.queryModel = queryModel;
        this.updateCount = updateCount;
    }

    public boolean hasResultSet() {
        return hasResultSet;
    }

    public QueryModel getQueryModel() {
        return queryModel;
    }

    public int getUpdateCount() {
        return updateCount;
    }
}
