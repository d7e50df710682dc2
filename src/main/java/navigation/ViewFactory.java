package navigation;

import controllers.CreateDBController;
import controllers.CreateTableController;
import controllers.MainController;
import controllers.QueryController;

import views.CreateDBView;
import views.CreateTableView;
import views.MainView;
import views.QueryView;

/**
 * Factory for creating application views with their controllers.
 * Centralizes the creation of JavaFX controllers for MVC separation.
 */
public class ViewFactory {

    /**
     * Creates the main application view.
     */
    public static MainView mainView() {
        // The controller is not kept here; it wires its handlers onto the view in its constructor,
        // so the returned view stays interactive without a stored controller reference.
        MainView view = new MainView();
        new MainController(view);
        return view;
    }

    /**
     * Creates the view for creating a database.
     */
    public static CreateDBView createDBView() {
        CreateDBView view = new CreateDBView();
        new CreateDBController(view);
        return view;
    }

    /**
     * Creates the view for creating tables.
     */
    public static CreateTableView createTableView() {
        CreateTableView view = new CreateTableView();
        new CreateTableController(view);
        return view;
    }

    /**
     * Creates the view for executing SQL queries.
     */
    public static QueryView queryView() {
        // Each call builds a fresh view and controller pair, so state from an earlier visit is
        // never reused.
        QueryView view = new QueryView();
        new QueryController(view);
        return view;
    }
}
