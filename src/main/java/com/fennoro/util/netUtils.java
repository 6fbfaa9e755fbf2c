/*
 * Sends one-off network requests on short-lived threads and reports back through an Android
 * Handler. UdpOnce_noRev sends a datagram from an ephemeral port and notifies no one. UdpOnce
 * sends from the given local port and posts what=0 with empty text only after a successful send.
 * TcpOnce writes the request, then reads a reply made of a 6-byte header (signature and length)
 * followed by a body, which it decodes as GBK and posts as what=0.
 */
package com.fennoro.util;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Each call stores its arguments in static fields and starts a thread that takes its own copy of
 * them when it is made, so overlapping calls do not swap hosts, data or handlers. The returned ret
 * is whatever an earlier thread left (-1 at first), not the outcome of this call.
 */
public class netUtils {
	private static byte[] tcpOnceBuf;
	private static String tcpOnceHost;
	private static int tcpOncePort;
	private static Handler handler;
	/**
	 * Connect timeout in milliseconds; after sending, TcpOnce also sets a read timeout of ten
	 * times this, 10 000 ms.
	 */
	private static int CONNECT_WAIT_TIMEOUT = 1000;

	private static byte[] UdpOnceBuf;
	private static String UdpOnceHost;
	private static int UdpOncePort;
	private static int UdpLocalPort;

	private static int ret = -1;

	public static int UdpOnce_noRev(byte buf[], String host, int port) {
		UdpOnceHost = host;
		UdpOncePort = port;
		UdpOnceBuf = buf;
		new Thread() {
			final byte[] UdpOnceBuf = netUtils.UdpOnceBuf;
			final String UdpOnceHost = netUtils.UdpOnceHost;
			final int UdpOncePort = netUtils.UdpOncePort;

			public void run() {
				try {
					DatagramSocket dSock = new DatagramSocket();

					dSock.setReuseAddress(true);

					DatagramPacket dpSend = new DatagramPacket(UdpOnceBuf,
							UdpOnceBuf.length, InetAddress.getByName(UdpOnceHost),
							UdpOncePort);

					dSock.send(dpSend);

					dSock.close();
					ret = 0;

				} catch (UnknownHostException e) {
					ret = 2;

				} catch (IOException e) {
					ret = 2;
				}
			}
		}.start();

		return ret;
	}

	public static int TcpOnce(byte buf[], String host, int port,
			Handler h_handler) {
		tcpOnceHost = host;
		tcpOncePort = port;
		tcpOnceBuf = buf;
		handler = h_handler;
		new Thread() {
			final byte[] tcpOnceBuf = netUtils.tcpOnceBuf;
			final String tcpOnceHost = netUtils.tcpOnceHost;
			final int tcpOncePort = netUtils.tcpOncePort;
			final Handler handler = netUtils.handler;

			public void run() {
				try {
					Socket socket = new Socket();
					socket.connect(
							new InetSocketAddress(tcpOnceHost, tcpOncePort),
							CONNECT_WAIT_TIMEOUT);
					DataOutputStream out = new DataOutputStream(socket
							.getOutputStream());
					DataInputStream in = new DataInputStream(
							new BufferedInputStream(socket.getInputStream()));

					out.write(tcpOnceBuf);
					out.flush();

					// The read timeout covers the header and body reads; running out throws
					// SocketTimeoutException, which lands in the IOException branch.
					socket.setSoTimeout(CONNECT_WAIT_TIMEOUT * 10);

					byte[] buf = new byte[6];
					byte[] len = new byte[4];
					byte[] sig = new byte[2];

					in.readFully(buf);
					sig[0] = buf[0];
					sig[1] = buf[1];
					// If the first two header bytes do not decode to 1800 through
					// Types.byte2short, the exchange ends with ret 1 and no handler message.
					if (Types.byte2short(sig) != 1800) { // analize
															// signature
						socket.close();

						ret = 1;
					} else { // signature is good
						// Copies header bytes 2 to 5 in reverse order before Types.byte2int: i = 2
						// takes buf[5], i = 3 takes buf[4], i = 4 takes buf[3] and i = 5 takes
						// buf[2].
						for (int i = 2; i < buf.length; i++) {
							len[i - 2] = buf[buf.length - i + 1];
						}
						int i32len = Types.byte2int(len);
						// A negative length closes the socket, sets ret 1 and posts nothing.
						if (i32len < 0) { // length < 0
							socket.close();
							ret = 1;
						} else { // length >= 0
							// 接收包体
							ByteArrayOutputStream data_out = new ByteArrayOutputStream();
							byte[] chunk = new byte[4096];
							int data_buf_len = 0;
							// Each read takes at most 4096 bytes and never goes past the declared
							// length. A length of 0 skips the loop and posts an empty string. If
							// the stream ends early, data_buf_len falls short and the check below
							// rejects the reply.
							while (data_buf_len < i32len) {
								int n = in.read(chunk, 0, Math.min(chunk.length, i32len - data_buf_len));
								if (n < 0) {
									break;
								}
								data_out.write(chunk, 0, n);
								data_buf_len += n;
							}
							if (data_buf_len != i32len) {
								socket.close();
								ret = 1;
							} else {
								// 解析信息[GBK to UNICODE]
								byte[] data_buf = data_out.toByteArray();
								String strRet = new String(data_buf, 0,
										data_buf_len, "GBK");

								socket.close();

								// 接收到相应的响应
								Message msg = new Message();
								msg.what = 0;
								msg.obj = strRet;
								handler.sendMessage(msg);
								ret = 0;
							}
						}
					}
				} catch (UnknownHostException e) {
					// A failed lookup, connect, write or read posts what=0 with the text
					// "ret=2\t\r\n", the same what as a good reply, so the handler can tell them
					// apart only by content.
					ret = 2;
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "ret="+ret+"\t\r\n";
					handler.sendMessage(msg);
				} catch (IOException e) {
					ret = 2;
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "ret="+ret+"\t\r\n";
					handler.sendMessage(msg);
				}
			}
		}.start();
		return ret;
	}

	public static int UdpOnce(int localPort, byte buf[], String host, int port,
			Handler h_handler) {
		UdpLocalPort = localPort;
		UdpOnceHost = host;
		UdpOncePort = port;
		UdpOnceBuf = buf;
		handler = h_handler;
		new Thread() {
			final int UdpLocalPort = netUtils.UdpLocalPort;
			final byte[] UdpOnceBuf = netUtils.UdpOnceBuf;
			final String UdpOnceHost = netUtils.UdpOnceHost;
			final int UdpOncePort = netUtils.UdpOncePort;
			final Handler handler = netUtils.handler;

			public void run() {
				DatagramSocket dSock = null;
				try {
					// Binding fails with an IOException when UdpLocalPort is already taken; that
					// sets ret 2 and posts nothing.
					dSock = new DatagramSocket(UdpLocalPort);
					dSock.setReuseAddress(true);

					DatagramPacket dpSend = new DatagramPacket(UdpOnceBuf,
							UdpOnceBuf.length, InetAddress.getByName(UdpOnceHost),
							UdpOncePort);

					dSock.send(dpSend);

					dSock.close();

					Message msg = new Message();
					msg.what = 0;
					msg.obj = "";
					handler.sendMessage(msg);
					ret = 0;

				} catch (UnknownHostException e) {
					ret = 2;

				} catch (IOException e) {
					ret = 2;
				} finally {
					// a failed lookup or send frees the bound local port too
					if (dSock != null) {
						dSock.close();
					}
				}
			}
		}.start();

		return ret;
	}

}
