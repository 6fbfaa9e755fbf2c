package com.fennoro.stubserver;

/**
 * Starts the stand-in servers (command server, web server, UDP echo) on 127.0.0.1, once per JVM class loader.
 * Tests call startAll(); a person runs main(), which keeps them up and prints what arrives.
 */
public class StubServers {
    private static boolean started;

    public static synchronized void startAll() {
        if (started) {
            return;
        }
        started = true;
        CommandServer.start();
        WebServer.start();
        UdpEcho.start();
    }

    public static void main(String[] args) throws InterruptedException {
        startAll();
        System.out.println("stand-in servers running, Ctrl-C stops them");
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }
}
