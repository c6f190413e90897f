/*
 * Stores each player's salary, total received and last payment time as one row keyed by the UUID
 * string, over a single JDBC connection that a subclass opens in createConnection. Each getter
 * goes through read, which selects one column, and each setter goes through write, which updates
 * the row or else inserts it. init must run before any other call, since it opens the connection
 * and creates the table, and close releases it. SQL errors are logged, except in reset, which
 * passes them to its caller.
 */
package fr.jalravik.salaires.database;

import fr.jalravik.salaires.Salaires;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

/**
 * One connection and one table, with SQL that runs unchanged on MySQL/MariaDB, H2 in MySQL mode
 * and SQLite. Errors are logged and reads then give their "none" value.
 */
public abstract class AbstractSQLDatabase implements Database {

    private static final String TABLE = "salaires_players";

    protected final Salaires plugin;
    private Connection connection;

    protected AbstractSQLDatabase(Salaires plugin) {
        this.plugin = plugin;
    }

    protected abstract Connection createConnection() throws SQLException;

    @Override
    public void init() {
        try {
            connection = createConnection();
            try (Statement statement = connection.createStatement()) {
                // The defaults match the getters' fallbacks of -1, 0 and 0, so a row created by
                // writing one column reads the same as no row for the others. For example,
                // addToTotal on a new player inserts only uuid and total_received, and getSalary
                // then still gives -1.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                        + "uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
                        + "salary DOUBLE NOT NULL DEFAULT -1, "
                        + "total_received DOUBLE NOT NULL DEFAULT 0, "
                        + "last_payment BIGINT NOT NULL DEFAULT 0)");
            }
        } catch (SQLException e) {
            // A failure is only logged, not rethrown.
            plugin.getLogger().severe("Database init error: " + e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().severe("Database close error: " + e.getMessage());
        }
    }

    @Override
    public void reset() throws SQLException {
        // There is no catch here, so a failure reaches the caller, which must handle SQLException.
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("DELETE FROM " + TABLE);
        }
    }

    @Override
    public double getSalary(UUID uuid)        { return read("salary", uuid, -1).doubleValue(); }

    @Override
    public double getTotalReceived(UUID uuid) { return read("total_received", uuid, 0).doubleValue(); }

    @Override
    public long getLastPayment(UUID uuid)     { return read("last_payment", uuid, 0).longValue(); }

    @Override
    public void setSalary(UUID uuid, double salary) { write("salary = ?", "salary", uuid, salary); }

    @Override
    public void addToTotal(UUID uuid, double amount) {
        write("total_received = total_received + ?", "total_received", uuid, amount);
    }

    @Override
    public void setLastPayment(UUID uuid, long time) { write("last_payment = ?", "last_payment", uuid, time); }

    private Number read(String column, UUID uuid, Number none) {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT " + column + " FROM " + TABLE + " WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                // When no row exists, the fallback is returned. Reading through Number lets
                // doubleValue or longValue convert whichever numeric class the driver returns for
                // the column.
                return result.next() ? (Number) result.getObject(1) : none;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Database read error: " + e.getMessage());
            return none;
        }
    }

    /** An upsert every engine accepts: UPDATE, then INSERT when no row was there. */
    private void write(String assignment, String column, UUID uuid, Object value) {
        try {
            try (PreparedStatement update = connection.prepareStatement(
                    "UPDATE " + TABLE + " SET " + assignment + " WHERE uuid = ?")) {
                // The assignment holds the only placeholder before the WHERE, so the value is
                // parameter 1 and the UUID is parameter 2.
                update.setObject(1, value);
                update.setString(2, uuid.toString());
                // A count above zero means the row existed and was changed; addToTotal with 40 on
                // a stored 250 leaves 290.
                if (update.executeUpdate() > 0) return;
            }
            // This runs only when no row matched, so the new row takes the value directly, which
            // for addToTotal equals adding to the starting 0; the other columns take their
            // defaults.
            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO " + TABLE + " (uuid, " + column + ") VALUES (?, ?)")) {
                insert.setString(1, uuid.toString());
                insert.setObject(2, value);
                insert.executeUpdate();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Database write error: " + e.getMessage());
        }
    }
}
