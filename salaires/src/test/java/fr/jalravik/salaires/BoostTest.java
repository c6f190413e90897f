/*
 * Runs the plugin on the test server with boosters configured and checks the multiplier it reports
 * through the booster placeholder and applies to a timer payment.
 */
package fr.jalravik.salaires;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BoostTest {

    @TempDir Path folder;

    @Test
    void hourlyWindowAcrossMidnight() throws Exception {
        // At hour 14 the window is 14 to 0, and at midnight it is 23 to 1; both wrap past midnight
        // and contain the current hour, so the hourly 1.2 applies.
        int hour = LocalTime.now().getHour();
        // A window that starts after it ends, and holds the current hour.
        String config = CommandTest.CONFIG + "booster:\n  hourly:\n    enabled: true\n    start-hour: " + (hour == 0 ? 23 : hour)
                + "\n    end-hour: " + (hour == 0 ? 1 : 0) + "\n    multiplier: 1.2\n";
        try (ServerRun server = new ServerRun(folder, config)) {
            assertTrue(server.run("papi Alice %salaires_booster%").endsWith("\n1.2\n"));
        }
    }

    @Test
    void specialDayBoostsTheTimerPayment() throws Exception {
        LocalDate today = LocalDate.now();
        // The third argument is day % 28 + 1, which is never today's day (28 gives 1, 31 gives 4).
        // So only the fete event matches, and the default 100 is paid as 200.00.
        String config = PaymentTest.CONFIG.replace("min-online-time: 2", "min-online-time: 0") + String.format("""
                booster:
                  special:
                    enabled: true
                    events:
                      ailleurs:
                        days: ['%1$02d-%3$02d']
                        multiplier: 5.0
                      fete:
                        days: ['%1$02d-%2$02d']
                        multiplier: 2.0
                """, today.getMonthValue(), today.getDayOfMonth(), today.getDayOfMonth() % 28 + 1);
        try (ServerRun server = new ServerRun(folder, config)) {
            server.run("join Alice");
            assertTrue(server.await("Alice: ").contains("Alice: §e§lSalaires §7» §aVous avez reçu votre salaire de §e200.00 §a(boost x2.0)."));
        }
    }

    @Test
    void highestBoostWinsAndReloadDropsTheManualBoost() throws Exception {
        String config = CommandTest.CONFIG + "booster:\n  global:\n    enabled: true\n    multiplier: 1.5\n";
        try (ServerRun server = new ServerRun(folder, config)) {
            // The manual 3.0 beats the global 1.5, and a reload clears it, so 1.5 shows again.
            Salaires.getInstance().getBoostManager().setManualBoost(3.0, 30);
            assertTrue(server.run("papi Alice %salaires_booster%").endsWith("\n3.0\n"));
            assertTrue(server.run("salaires reload", "papi Alice %salaires_booster%").endsWith("\n1.5\n"));
        }
    }
}
