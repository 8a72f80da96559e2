package com.talbetor.beautiful.battery;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Runs the stand-in server of stubs/server (themes on port 443, crash reports on port 80) as a
 * child process of this JVM, unless something already serves it; stops it when asked or when the
 * JVM ends; it logs to target/stand-in-server.log. The test JVM finds it through the hosts file
 * and trust store given in pom.xml.
 */
public final class StandInServerHost {

    /** Where the server started here keeps the crash reports it receives. */
    public static final File REPORTS = new File("target/crash-reports");

    /** Where the server started here logs what it is asked. */
    public static final File LOG = new File("target/stand-in-server.log");

    private StandInServerHost() {
    }

    /**
     * Whether the server is running is judged by the port, not by a field. A server started by
     * another test class loader, or outside this JVM, is therefore reused rather than started
     * twice.
     */
    public static synchronized void start() throws Exception {
        if (isServing()) {
            return;
        }
        // This runs the server's single source file with this JVM's own java binary. It passes the
        // theme files folder, the reports folder, the keystore and its password.
        final Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/StandInServer.java", "stubs/server/files", REPORTS.getPath(),
                "stubs/server/keystore.p12", "changeit")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(LOG)).start();
        // The shutdown hook keeps the child process from outliving the test JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // This polls every 100 ms, up to 300 times (about 30 s), and fails at once if the child
        // process exits.
        for (int i = 0; !isServing(); i++) {
            if (i == 300 || !server.isAlive()) {
                throw new IllegalStateException("the stand-in server did not start");
            }
            Thread.sleep(100);
        }
    }

    /** Stops the server started by this JVM (whichever test class loader started it). */
    public static synchronized void stop() throws Exception {
        // Children are matched by their first argument rather than by a kept Process, because a
        // different class loader may have started them.
        for (ProcessHandle child : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
            if (child.info().arguments().map(a -> a.length > 0 && a[0].endsWith("StandInServer.java")).orElse(false)) {
                child.destroy();
                // Waiting for the exit lets the port check below see the port closed.
                child.onExit().get();
            }
        }
        if (isServing()) {
            throw new IllegalStateException("port 443 is served by a process this JVM did not start");
        }
    }

    /**
     * The server counts as up when port 443 on loopback accepts within 500 ms. Only the themes
     * port is checked.
     */
    private static boolean isServing() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
