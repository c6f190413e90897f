/*
 * Opens the connection for the shared SQL store on a MySQL server, building the JDBC URL and
 * credentials from the database.mysql section of the plugin config.
 */
package fr.jalravik.salaires.database;

import fr.jalravik.salaires.Salaires;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * MySQL or MariaDB server store, reached with the database.mysql settings.
 */
public class MySQLDatabase extends AbstractSQLDatabase {

    public MySQLDatabase(Salaires plugin) {
        super(plugin);
    }

    @Override
    protected Connection createConnection() throws SQLException {
        try {
            // A missing driver class becomes an SQLException, which init logs like any other
            // connection failure.
            Class.forName("com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("MySQL driver not found", e);
        }
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        String url = "jdbc:mysql://" + cfg.getString("database.mysql.host", "localhost")
                + ":" + cfg.getInt("database.mysql.port", 3306)
                + "/" + cfg.getString("database.mysql.database", "salaires");
        return DriverManager.getConnection(url,
                cfg.getString("database.mysql.username", "root"),
                cfg.getString("database.mysql.password", ""));
    }
}
