/*
 * Drives the salaires command from the console and as players on the test server, and checks the
 * printed French messages for help, time, set, check, give, reset, reload and tab completion, plus
 * the permission and number checks. CONFIG turns off the update notifier and sets a default salary
 * of 100, which other tests extend.
 */
package fr.jalravik.salaires;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {

    static final String CONFIG = """
            update-notifier:
              enabled: false
            luckperms:
              default-salary: 100.0
            """;

    @TempDir Path folder;

    @Test
    void withoutVaultThePluginDisablesItself() throws Exception {
        // The last argument leaves Vault out, so the plugin must disable itself on start and its
        // command must then be unknown.
        try (ServerRun server = new ServerRun(folder, CONFIG, "Vault")) {
            String printed = server.run("salaires time");
            assertTrue(printed.contains("Vault economy not found! Disabling plugin."), printed);
            assertTrue(printed.contains("Salaires disabled."), printed);
            assertTrue(printed.contains("Unknown command: salaires"), printed);
        }
    }

    @Test
    void helpAndTime() throws Exception {
        try (ServerRun server = new ServerRun(folder, CONFIG)) {
            assertTrue(server.run("salaires").contains("/salaires reset confirm"));
            assertTrue(server.run("salaires bogus").contains("Commande invalide"));
            // Right after joining, the time left shows 9 minutes and some seconds.
            assertTrue(server.run("join Alice", "as Alice salaires time").matches("(?s)Alice: .*Prochain salaire dans §e9m \\d+s\\n"));
        }
    }

    @Test
    void setCheckAndGive() throws Exception {
        try (ServerRun server = new ServerRun(folder, CONFIG)) {
            assertTrue(server.run("join Alice", "salaires set Alice 250").contains("Salaire de Alice fixé à 250.00."));
            assertTrue(server.run("as Alice salaires check").contains("Alice: §e§lSalaires §7» §7Votre salaire : §e250.00"));
            // Bob has no stored salary, so check shows the default 100.
            assertTrue(server.run("salaires check Bob").contains("Salaire de Bob : §e100.00"));
            assertTrue(server.run("salaires give Alice 40").contains("40.00 donnés à Alice."));
            // A give both deposits into the balance and adds to the total received, 40.00 each
            // here.
            assertEquals("Alice: 40.00\n40.00\n", server.run("balance Alice", "papi Alice %salaires_total_received%"));
            // Giving needs the player to be online, so offline Bob is refused.
            assertTrue(server.run("salaires give Bob 40").contains("n'est pas en ligne"));
        }
    }

    @Test
    void resetNeedsConfirmThenDeletesEverything() throws Exception {
        try (ServerRun server = new ServerRun(folder, CONFIG)) {
            server.run("join Alice", "salaires set Alice 250", "salaires give Alice 40");
            // Without confirm, only the prompt prints, and the 250 is still there below.
            assertTrue(server.run("salaires reset").contains("Tapez /salaires reset confirm."));
            assertTrue(server.run("salaires check Alice").contains("§e250.00"));
            assertTrue(server.run("salaires reset confirm").contains("Données effacées."));
            // After the reset, Alice's stored 250 and her total are gone, so the default 100 and
            // 0.00 show.
            assertTrue(server.run("salaires check Alice").contains("§e100.00"));
            assertEquals("0.00\n", server.run("papi Alice %salaires_total_received%"));
        }
    }

    @Test
    void permissionAndNumberAreChecked() throws Exception {
        try (ServerRun server = new ServerRun(folder, CONFIG)) {
            assertTrue(server.run("join Alice", "as Alice salaires set Alice 500").contains("Alice: §e§lSalaires §7» §cVous n'avez pas la permission."));
            // With salaire.admin.set granted, the permission check passes and the bad number is
            // rejected; the check below shows that neither attempt stored anything.
            assertTrue(server.run("perm Alice salaire.admin.set", "as Alice salaires set Alice abc").contains("Valeur invalide : abc"));
            assertTrue(server.run("salaires check Alice").contains("§e100.00"));
        }
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        try (ServerRun server = new ServerRun(folder, CONFIG)) {
            // The file is edited under the running server, so only the reload can bring in the new
            // default of 75 and the prefix seen in the reply.
            Files.writeString(folder.resolve("plugins/Salaires/config.yml"), CONFIG.replace("100.0", "75.0") + "prefix: '[S] '\n");
            assertTrue(server.run("salaires reload").contains("[S] §aConfiguration rechargée."));
            assertTrue(server.run("salaires check Bob").contains("§e75.00"));
        }
    }

    @Test
    void tabCompletion() throws Exception {
        try (ServerRun server = new ServerRun(folder, CONFIG)) {
            assertTrue(server.run("tab salaires re").endsWith("\nreload, reset\n"));
            // The lowercase a matches Alice but not Bob, so prefix matching ignores case.
            assertEquals("Alice\n", server.run("join Alice", "join Bob", "tab salaires give a"));
            // The time subcommand offers no player names.
            assertFalse(server.run("tab salaires time a").contains("Alice"));
        }
    }
}
