/* Stand-in for the Paper server: the command line that loads one plugin jar and reads console lines. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

/** {@code java -jar paper-standin-1.0.0-server.jar PLUGIN_JAR [SERVER_FOLDER]}; console lines come from stdin. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar paper-standin-1.0.0-server.jar PLUGIN_JAR [SERVER_FOLDER]");
            System.exit(2);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Main.class.getClassLoader());
        StandInServer server;
        try {
            server = StandInServer.start(new File(args.length > 1 ? args[1] : "run"), loader, System.out);
        } catch (Exception ex) {
            System.out.println("[standin] cannot start: " + ex);
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                server.run(line);
            }
            if (line.trim().equals("stop")) {
                break;
            }
        }
        server.stop();
    }
}
