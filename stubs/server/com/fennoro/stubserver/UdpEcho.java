package com.fennoro.stubserver;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in (test source, not the real service): the UDP echo that com.fennoro.util.Network's speed test measures
 * against, on 127.0.0.1 (the streaming server's name resolves here through stubs/hosts). Every datagram goes back,
 * unchanged, to the address and port it came from.
 */
public class UdpEcho {

	/** UDP port of the echo (TCP 10077 is the command server's; UDP 10077 is this one's). */
	public static final int PORT = 10077;

	private static boolean started;

	/**
	 * Listens once per JVM. Robolectric loads this class again in each sandbox: a copy that finds the port taken
	 * checks that an echo answers there and goes on with it.
	 */
	public static synchronized void start() {
		if (started)
			return;
		try {
			final DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
			s.setReceiveBufferSize(1 << 20); // a whole speed-test burst, even when this thread waits for a CPU
			Thread t = new Thread("stub-udp-echo") {
				public void run() {
					byte[] buf = new byte[65536];
					while (true) {
						try {
							DatagramPacket p = new DatagramPacket(buf, buf.length);
							s.receive(p);
							s.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		} catch (BindException e) {
			if (!echoes())
				throw new RuntimeException("UDP 127.0.0.1:" + PORT + " is taken by something that does not echo", e);
		} catch (IOException e) {
			throw new RuntimeException("UDP echo stand-in cannot listen on 127.0.0.1:" + PORT, e);
		}
		started = true;
	}

	private static boolean echoes() {
		try {
			DatagramSocket c = new DatagramSocket();
			try {
				c.setSoTimeout(1000);
				byte[] b = "ping".getBytes();
				c.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), PORT));
				DatagramPacket p = new DatagramPacket(new byte[16], 16);
				c.receive(p);
				return new String(p.getData(), 0, p.getLength()).equals("ping");
			} finally {
				c.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
