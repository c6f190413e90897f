package fr.jalravik.salaires;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import standin.StandInServer;

/**
 * The stand-in server with target/classes loaded as the plugin, in a test's folder, with the
 * config.yml given; console lines in, printed lines out.
 */
final class ServerRun implements AutoCloseable {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final StandInServer server;
    /**
     * Number of characters of the decoded output already handed back by run or await.
     */
    private int read;

    ServerRun(Path folder, String config, String... without) throws Exception {
        Path data = Files.createDirectories(folder.resolve("plugins/Salaires"));
        Files.writeString(data.resolve("config.yml"), config);
        // without names plugins to leave out, such as "Vault"; Set.of throws on a name given
        // twice.
        server = new StandInServer(folder.toFile(), Set.of(without), new PrintStream(printed, true, StandardCharsets.UTF_8));
        // A relative path, so tests must run with the salaires module as the working directory.
        server.load(new File("target/classes"));
    }

    /** Runs console lines; returns all that was printed since the last call. */
    String run(String... lines) {
        for (String line : lines) server.dispatch(line);
        return unread();
    }

    /** Waits up to five seconds for a text to be printed; returns all printed since the last call. */
    String await(String text) throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            seen.append(unread());
            if (seen.indexOf(text) >= 0) return seen.toString();
        }
        // fail always throws; the return is there only to satisfy the compiler.
        return fail("never printed: " + text + "\nprinted:\n" + seen);
    }

    private synchronized String unread() {
        String all = printed.toString(StandardCharsets.UTF_8);
        // read indexes the decoded text, not the bytes, so a multibyte character like § counts
        // once.
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    @Override
    public void close() {
        server.stop();
    }
}
