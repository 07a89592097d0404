package com.ixdavio.statussaver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

/**
 * Starts the backend stand-in on a free port and points the app's HTTP at it.
 */
public class Backend {
    public static HttpServer start() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = backend.BackendServer.start(0, new File("stubs/backend/settings.json"), new File("stubs/backend/videos"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
