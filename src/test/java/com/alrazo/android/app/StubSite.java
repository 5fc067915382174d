/*
 * Launches SiteServer.java in a child JVM on port 0, reads its first output line to learn the port
 * it chose, and exposes the server's loopback URL. close() stops the process and waits for it to
 * exit. The stubs.dir system property must name the folder holding the server source.
 */
package com.alrazo.android.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Paths;

/** The stand-in site (stubs/SiteServer.java) in a process of its own, on a free loopback port. */
final class StubSite implements AutoCloseable {
    final String url;
    private final Process process;

    StubSite() throws IOException {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Running a .java file directly uses the JDK's single-file source launcher; merging stderr
        // makes a startup error show up as the first line read below.
        process = new ProcessBuilder(java, Paths.get(System.getProperty("stubs.dir"), "SiteServer.java").toString(), "0")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on ")) {
            process.destroy();
            throw new IOException("the stand-in site did not start: " + line);
        }
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + line.substring("listening on ".length());
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        // Waiting ensures the process has exited, and its port is closed, by the time close
        // returns.
        process.waitFor();
    }
}
