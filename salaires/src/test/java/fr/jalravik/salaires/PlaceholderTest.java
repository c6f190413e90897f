/*
 * Checks the values the plugin's placeholders give for an online and an offline player under a
 * global 1.25 boost.
 */
package fr.jalravik.salaires;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholderTest {

    @TempDir Path folder;

    @Test
    void placeholdersShowSalaryTimeTotalAndBoost() throws Exception {
        String config = CommandTest.CONFIG + """
                booster:
                  global:
                    enabled: true
                    multiplier: 1.25
                """;
        try (ServerRun server = new ServerRun(folder, config)) {
            server.run("join Alice", "salaires set Alice 200", "salaires set Bob 400", "salaires give Alice 12.5");
            // Alice's 200 times 1.25 is 250.00. The booster of 1.25 prints as 1.3 and as +25.00%,
            // and an unknown placeholder stays as written.
            assertEquals("250.00 9 12.50 1.3 +25.00% §e§lSalaires §7»  %salaires_unknown%\n", server.run(
                    "papi Alice %salaires_amount% %salaires_time_minutes% %salaires_total_received% %salaires_booster% "
                            + "%salaires_booster_multiplier% %salaires_prefix% %salaires_unknown%"));
            // Offline players are shown the default salary times the boost.
            assertEquals("125.00 0.00\n", server.run("papi Bob %salaires_amount% %salaires_total_received%"));
        }
    }
}
