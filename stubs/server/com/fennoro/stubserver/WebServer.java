package com.fennoro.stubserver;

/** Placeholder only, so StubServers compiles: the web stand-in (HTTP 80) is written by another task and replaces this file. */
public class WebServer {
    public static void start() {
    }
}
