package com.ixdalio;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the local replacement of the app's web services (stubs/server/Server.java) for tests, as a child
 * process run by the JDK's single-file launcher from the project root, and stops it. A server that already
 * answers on ports 80 and 443 (started by hand or by another run) is used as it is and left running.
 */
public final class LocalServer {

    private static Process process;

    private LocalServer() {
    }

    /**
     * Returns once ports 80 and 443 answer. The server's output goes to replacement-server.log in the
     * temporary directory.
     */
    public static synchronized void start() throws IOException, InterruptedException {
        if (process != null || answers()) {
            return;
        }
        File log = new File(System.getProperty("java.io.tmpdir"), "replacement-server.log");
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/Server.java")
                .redirectErrorStream(true).redirectOutput(log).start();
        for (int i = 0; i < 600 && !answers(); i++) {
            if (!process.isAlive()) {
                // another run may have taken the ports meanwhile: use its server
                process = null;
                if (answers()) {
                    return;
                }
                throw new IOException("The replacement server stopped, see " + log);
            }
            Thread.sleep(100);
        }
        if (!answers()) {
            stop();
            throw new IOException("The replacement server did not answer within a minute, see " + log);
        }
    }

    /**
     * Stops the server if start() started it.
     */
    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    private static boolean answers() {
        for (int port : new int[]{80, 443}) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }
}
