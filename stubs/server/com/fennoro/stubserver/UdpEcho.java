package com.fennoro.stubserver;

/** Placeholder only, so StubServers compiles: the UDP echo stand-in is written by another task and replaces this file. */
public class UdpEcho {
    public static void start() {
    }
}
