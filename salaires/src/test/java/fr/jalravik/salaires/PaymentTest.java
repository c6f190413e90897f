/*
 * Runs the payment timer and the join catch-up on the test server with a one-second interval, and
 * checks who is paid, how much and with which message. CONFIG requires two seconds online, skips
 * AFK players and the nether world, and sets group salaries. OFFLINE_CONFIG also pays offline
 * players and drops the online-time minimum.
 */
package fr.jalravik.salaires;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PaymentTest {

    static final String CONFIG = """
            salary:
              payment-interval: 1
              payment-unit: SECONDS
              offline-payment: false
              min-online-time: 2
              afk-exclude: true
              world-blacklist: [nether]
            update-notifier:
              enabled: false
            luckperms:
              default-salary: 100.0
              groups:
                vip: 300.0
                pauvre: 0
            """;

    static final String OFFLINE_CONFIG = CONFIG.replace("offline-payment: false", "offline-payment: true")
            .replace("min-online-time: 2", "min-online-time: 0");

    @TempDir Path folder;

    @Test
    void timerPaysStoredSalaryOverGroupOverDefaultWithBonus() throws Exception {
        try (ServerRun server = new ServerRun(folder, CONFIG)) {
            long joined = System.currentTimeMillis();
            // Alice has both a stored 250 and the vip group's 300 and must get 250. Bob gets the
            // vip 300, and Carol gets the default 100, raised by her salaire.bonus permission to
            // 150.
            server.run("join Alice", "join Bob", "join Carol", "salaires set Alice 250", "group Alice vip",
                    "group Bob vip", "perm Carol salaire.bonus");
            String printed = server.await("Carol: ");
            // Carol is awaited first, so this checks that no payment comes before the two-second
            // min-online-time, measured from before the joins.
            assertTrue(System.currentTimeMillis() - joined >= 2000, "paid before min-online-time");
            printed += server.await("Bob: ") + server.await("Alice: ");
            assertTrue(printed.contains("Alice: §e§lSalaires §7» §aVous avez reçu votre salaire de §e250.00§a."), printed);
            assertTrue(printed.contains("Bob: §e§lSalaires §7» §aVous avez reçu votre salaire de §e300.00§a."), printed);
            assertTrue(printed.contains("Carol: §e§lSalaires §7» §aVous avez reçu votre salaire de §e150.00 §a(bonus +50%)."), printed);
        }
    }

    @Test
    void timerSkipsAfkAndBlacklistedWorldAndTellsNoGrade() throws Exception {
        try (ServerRun server = new ServerRun(folder, CONFIG)) {
            // Bob is AFK, Carol is in the blacklisted nether, and Dan's group pays 0; Alice's
            // payment shows that a round has run.
            server.run("join Alice", "join Bob", "join Carol nether", "join Dan", "afk Bob", "group Dan pauvre");
            String printed = server.await("Alice: ") + server.await("Dan: ");
            assertTrue(printed.contains("Dan: §e§lSalaires §7» §cAucun salaire pour votre grade."), printed);
            printed = server.run("balance Bob", "balance Carol", "balance Dan");
            assertTrue(printed.contains("Bob: 0.00\n") && printed.contains("Carol: 0.00\n") && printed.contains("Dan: 0.00\n"), printed);
        }
    }

    @Test
    void joinPaysTheIntervalsMissedWhileTheServerWasDown() throws Exception {
        try (ServerRun server = new ServerRun(folder, OFFLINE_CONFIG)) {
            server.run("join Alice");
            server.await("Alice: ");
        }
        // While no server runs, 2.5 seconds pass, which at one payment a second leaves at least
        // two intervals unpaid.
        Thread.sleep(2500);
        try (ServerRun server = new ServerRun(folder, OFFLINE_CONFIG)) {
            // The group captures the hundreds, so 300.00 gives 3. At 100 per interval, that means
            // three intervals, and at least 2 are required.
            Matcher paid = Pattern.compile("Alice: .*reçu §e(\\d+)00\\.00 §apendant votre absence")
                    .matcher(server.run("join Alice"));
            assertTrue(paid.find());
            assertTrue(Integer.parseInt(paid.group(1)) >= 2);
            assertTrue(server.run("balance Alice").startsWith("Alice: " + paid.group(1) + "00.00"));
        }
    }

    @Test
    void joinPaysNoCatchUpForIntervalsSkippedWhileAfk() throws Exception {
        try (ServerRun server = new ServerRun(folder, OFFLINE_CONFIG)) {
            server.run("join Alice");
            server.await("Alice: ");
            server.run("afk Alice");
            Thread.sleep(2500);
            // Intervals skipped while AFK must not count as missed, so the rejoin prints nothing.
            assertEquals("", server.run("quit Alice", "join Alice"));
        }
    }

    @Test
    void timerPaysOfflinePlayersSoJoiningPaysNoCatchUp() throws Exception {
        try (ServerRun server = new ServerRun(folder, OFFLINE_CONFIG)) {
            server.run("join Alice", "quit Alice", "salaires set Alice 250");
            String total = "0.00\n";
            // Polls for up to five seconds until the timer has paid Alice while she is offline.
            for (long end = System.currentTimeMillis() + 5000; total.equals("0.00\n") && System.currentTimeMillis() < end; Thread.sleep(20)) {
                total = server.run("papi Alice %salaires_total_received%");
            }
            assertEquals("250.00\n", total);
            String joined = server.run("balance Alice", "join Alice");
            // The only line printed is the balance, so the join adds no catch-up message for the
            // interval already paid.
            assertEquals("Alice: 250.00\n", joined);
        }
    }
}
