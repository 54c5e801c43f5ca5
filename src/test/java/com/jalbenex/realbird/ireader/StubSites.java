/*
 * Starts the two stub book-site servers on ports 8601 and 8602, treating a bind failure as a sign
 * that a server already holds them.
 */
package com.jalbenex.realbird.ireader;

import java.io.IOException;
import java.net.BindException;

import stubs.site.SiteServer;

/**
 * Starts the stub book sites of assets/template for the test JVM unless they are served. A server already listening
 * on their ports (a start command's, or another checkout's test run) is used as it is.
 */
public final class StubSites {

    private StubSites() {
    }

    /**
     * Synchronized so that tests on several threads in one JVM do not race to bind the same ports.
     */
    public static synchronized void start() throws IOException {
        // Binding is tried on every call: a server of another test run that served the ports may
        // have ended since.
        try {
            SiteServer.start(8601, 8602);
        } catch (BindException e) {
            // the ports are served already
        }
    }
}
