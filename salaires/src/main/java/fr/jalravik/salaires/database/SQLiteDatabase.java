/*
 * Opens the connection for the shared SQL store on an SQLite file named data.db in the plugin data
 * folder.
 */
package fr.jalravik.salaires.database;

import fr.jalravik.salaires.Salaires;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * File-based SQLite store kept in the plugin data folder.
 */
public class SQLiteDatabase extends AbstractSQLDatabase {

    public SQLiteDatabase(Salaires plugin) {
        super(plugin);
    }

    @Override
    protected Connection createConnection() throws SQLException {
        try {
            // A missing driver becomes an SQLException, so init logs it.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new SQLException("SQLite driver not found", e);
        }
        String path = plugin.getDataFolder().getAbsolutePath() + "/data.db";
        return DriverManager.getConnection("jdbc:sqlite:" + path);
    }
}
