/*
 * Provides the H2 connection for the shared SQL base class. It loads the driver by class name and
 * opens a file database named "data" in the plugin's data folder, in MySQL compatibility mode with
 * AUTO_SERVER, which lets other processes open the same file.
 */
package fr.jalravik.salaires.database;

import fr.jalravik.salaires.Salaires;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class H2Database extends AbstractSQLDatabase {

    public H2Database(Salaires plugin) {
        super(plugin);
    }

    @Override
    protected Connection createConnection() throws SQLException {
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("H2 driver not found", e);
        }
        String path = plugin.getDataFolder().getAbsolutePath() + "/data";
        return DriverManager.getConnection("jdbc:h2:" + path + ";MODE=MySQL;AUTO_SERVER=TRUE", "sa", "");
    }

    @Override
    public void init() {
        super.init();
    }
}
