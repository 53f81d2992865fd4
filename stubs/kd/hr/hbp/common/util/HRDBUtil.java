/* Stand-in for the platform: SQL on an in-memory H2 database, one for each route. */
package kd.hr.hbp.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class HRDBUtil {

    private static final Set<String> ROUTES = new HashSet<>();

    private static Connection connect(DBRoute route) throws SQLException {
        ROUTES.add(route.getRouteKey());
        return DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1");
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection connection = connect(route); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs a statement that changes the database, such as create table or insert. */
    public static void execute(DBRoute route, String sql) {
        try (Connection connection = connect(route); PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Empties every database that was used. */
    public static void reset() {
        new HashSet<>(ROUTES).forEach(route -> execute(new DBRoute(route), "DROP ALL OBJECTS"));
    }
}
