package dev.ralvara;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the plugin on the stand-in server in a fresh folder and drives it with console lines. */
public abstract class ServerHarness {

    /**
     * Each test gets a fresh folder, so no file carries over from another test.
     */
    @TempDir
    protected File folder;
    protected StandInServer server;

    /** Starts the server; the rules and settings, when given, are written to rules.yml and config.yml first. */
    protected void start(String rulesYaml, String... settings) throws IOException {
        // Made first so the files can be written before the plugin starts.
        data("").mkdirs();
        if (rulesYaml != null) {
            Files.writeString(data("rules.yml").toPath(), rulesYaml);
        }
        if (settings.length > 0) {
            // The settings are written one per line; with none given, the plugin writes its own
            // config.yml.
            Files.writeString(data("config.yml").toPath(), String.join("\n", settings) + "\n");
        }
        restart();
    }

    /** Stops the server, if running, and starts it again on the same folder. */
    protected void restart() {
        stopServer();
        // Nothing reads this stream; tests check only what run returns.
        server = StandInServer.start(folder, getClass().getClassLoader(),
                new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
    }

    /** Runs the lines in order and returns what they printed. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(server.run(line));
        }
        return out.toString();
    }

    protected RalvaRa plugin() {
        return (RalvaRa) server.plugin();
    }

    protected File data(String name) {
        return new File(folder, "plugins/RalvaRa/" + name);
    }

    protected String read(String name) throws IOException {
        return Files.readString(data(name).toPath());
    }

    /**
     * Also called by restart, so it must work when no server is running.
     */
    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
