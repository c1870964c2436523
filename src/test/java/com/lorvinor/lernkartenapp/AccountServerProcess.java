/*
 * Starts a separate JVM on the stub account server's source file, with a free loopback port and a
 * fresh temp directory for its data. The constructor blocks until that port accepts a connection.
 * Tests then call serveTheApp to point the app at url(), may place files under dataDir, and call
 * stop to end the process.
 */
package com.lorvinor.lernkartenapp;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

/** Runs stubs/accountserver/AccountServer.java as a process on a free loopback port. */
final class AccountServerProcess {
    final int port;
    final Path dataDir;
    private final Process process;

    AccountServerProcess(long accessTokenSeconds) throws Exception {
        // Port 0 lets the OS pick a free port. The socket is closed at once so the child process
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        dataDir = Files.createTempDirectory("accountserver");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The java launcher runs the single source file directly. Its output is discarded, so a
        // failed start shows up only as a dead process or the timeout below.
        process = new ProcessBuilder(java, "stubs/accountserver/AccountServer.java", String.valueOf(port),
                dataDir.toString(), String.valueOf(accessTokenSeconds))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms for up to 30 seconds. A dead process or the deadline stops the
        // process and fails the constructor.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    stop();
                    throw new IllegalStateException("account server did not start", e);
                }
                Thread.sleep(100);
            }
        }
    }

    /** Points the app's server setting (the default preference api_base_url) at this process. */
    void serveTheApp() {
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("api_base_url", url()).commit();
    }

    String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
