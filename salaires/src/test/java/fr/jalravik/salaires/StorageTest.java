/*
 * Checks, for each database type, that a stored salary, total received and last payment time
 * survive a server restart.
 */
package fr.jalravik.salaires;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StorageTest {

    @TempDir Path folder;

    @ParameterizedTest
    @ValueSource(strings = {"h2", "sqlite", "mysql"})
    void salaryTotalAndLastPaymentOutliveARestart(String type) throws Exception {
        // A new name each run, since the MariaDB database (see .ci/mariadb) outlives the test.
        String name = "P" + System.currentTimeMillis() % 1_000_000;
        String config = PaymentTest.CONFIG.replace("min-online-time: 2", "min-online-time: 0")
                + "database:\n  type: " + type + "\n  mysql:\n    username: salaires\n    password: salaires\n";
        String stored;
        try (ServerRun server = new ServerRun(folder, config)) {
            // Paying starts at once, since min-online-time is 0, on top of the 40 given.
            server.run("join " + name, "salaires set " + name + " 250", "salaires give " + name + " 40");
            server.await(name + ": ");
            server.run("quit " + name);
            Thread.sleep(200); // lets a payment already under way land
            stored = server.run("papi " + name + " %salaires_total_received% %salaires_last_payment%");
            // Totals are 40 plus multiples of 250, so they end in 0.00, and the last payment is 13
            // digits, a millisecond timestamp.
            assertTrue(stored.matches("[0-9]+0\\.00 \\d{13}\n"), stored);
        }
        // A 99-second interval keeps the timer from paying before the values are compared.
        try (ServerRun server = new ServerRun(folder, config.replace("payment-interval: 1", "payment-interval: 99"))) {
            assertTrue(server.run("salaires check " + name).endsWith("§e250.00\n"));
            assertEquals(stored, server.run("papi " + name + " %salaires_total_received% %salaires_last_payment%"));
        }
    }
}
