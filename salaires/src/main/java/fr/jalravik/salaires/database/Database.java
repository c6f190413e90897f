package fr.jalravik.salaires.database;

import java.sql.SQLException;
import java.util.UUID;

/**
 * Per-player storage: custom salary, total received and last payment time.
 */
public interface Database {

    /**
     * Opens the store and creates its table; it runs before any read or write.
     */
    void init();

    void close();

    /** Deletes every stored salary, total and payment time. */
    void reset() throws SQLException;

    /** Returns a negative value when no custom salary is stored. */
    double getSalary(UUID uuid);

    void setSalary(UUID uuid, double salary);

    /**
     * Adds to the running total, which starts at 0 for a new player.
     */
    void addToTotal(UUID uuid, double amount);

    /** Returns 0 when nothing was ever received. */
    double getTotalReceived(UUID uuid);

    /** Returns 0 when no payment is recorded. */
    long getLastPayment(UUID uuid);

    void setLastPayment(UUID uuid, long time);
}
