package com.ixdalio;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;

import org.junit.rules.ExternalResource;

/**
 * Starts the local replacement of the app's web services (stubs/server/Server.java) for tests, as a child
 * process run by the JDK's single-file launcher from the project root, and stops it. Runs on one machine
 * take turns: each holds the lock file replacement-server.lock in the temporary directory from start() to
 * stop(). A server that answers on ports 80 and 443 at that point (started by hand) is used as it is.
 * A test class holds it as a rule: {@code @Rule public final LocalServer server = new LocalServer();}
 */
public final class LocalServer extends ExternalResource {

    private static FileLock turn;
    private static Process process;

    @Override
    protected void before() throws Throwable {
        start();
    }

    @Override
    protected void after() {
        try {
            stop();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns once ports 80 and 443 answer. The server's output goes to replacement-server.log in the
     * temporary directory.
     */
    public static synchronized void start() throws IOException, InterruptedException {
        if (turn != null) {
            return;
        }
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        FileChannel lockFile = FileChannel.open(new File(tmp, "replacement-server.lock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        for (int i = 0; (turn = lockFile.tryLock()) == null; i++) {
            if (i == 1200) {
                lockFile.close();
                throw new IOException("Another run kept the replacement server for ten minutes");
            }
            Thread.sleep(500);
        }
        if (answers()) {
            return;
        }
        File log = new File(tmp, "replacement-server.log");
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/Server.java")
                .redirectErrorStream(true).redirectOutput(log).start();
        for (int i = 0; i < 600 && process.isAlive() && !answers(); i++) {
            Thread.sleep(100);
        }
        if (!process.isAlive() || !answers()) {
            stop();
            throw new IOException("The replacement server did not start, see " + log);
        }
    }

    /**
     * Stops the server if start() started it, and gives other runs their turn.
     */
    public static synchronized void stop() throws IOException, InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
        if (turn != null) {
            turn.channel().close();
            turn = null;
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
