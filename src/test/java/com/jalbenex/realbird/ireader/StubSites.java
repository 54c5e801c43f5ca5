package com.jalbenex.realbird.ireader;

import java.io.IOException;
import java.net.BindException;

import stubs.site.SiteServer;

/**
 * Starts the stub book sites of assets/template once for the test JVM. A server already listening
 * on their ports (a start command's, or another checkout's test run) is used as it is.
 */
public final class StubSites {

    private static boolean started;

    private StubSites() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        try {
            SiteServer.start(8601, 8602);
        } catch (BindException e) {
            // the ports are served already
        }
        started = true;
    }
}
