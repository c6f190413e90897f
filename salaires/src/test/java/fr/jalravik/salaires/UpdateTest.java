/*
 * Serves a version file from a local HTTP server, or gives an empty address, and checks the
 * console warning and the join message for players with salaire.admin.update.
 */
package fr.jalravik.salaires;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateTest {

    @TempDir Path folder;

    @Test
    void newVersionIsToldToTheConsoleAndToAdminsOnJoin() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the address.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/version", exchange -> {
            byte[] body = "2.0.0\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        String config = "update-notifier:\n  url: 'http://127.0.0.1:" + site.getAddress().getPort() + "/version'\n";
        try (ServerRun server = new ServerRun(folder, config)) {
            server.await("[WARNING] [Salaires] A new version is available: 2.0.0 (running 1.0.0).");
            // Bob lacks the permission and gets nothing, so Alice's line is all that prints; 1.0.0
            // is the running version the plugin reports.
            assertEquals("Alice: §e§lSalaires §7» §eNouvelle version de Salaires : 2.0.0 (vous avez 1.0.0).\n",
                    server.run("join Bob", "perm Alice salaire.admin.update", "join Alice"));
        } finally {
            site.stop(0);
        }
    }

    @Test
    void failedCheckIsLogged() throws Exception {
        try (ServerRun server = new ServerRun(folder, "update-notifier:\n  url: ''\n")) {
            server.await("[WARNING] [Salaires] Update check failed");
            // The failed check stored no version, so even a permitted player is told nothing.
            assertEquals("", server.run("perm Alice salaire.admin.update", "join Alice"));
        }
    }
}
