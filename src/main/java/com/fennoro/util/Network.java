/*
 * Reports the device's connection type and wifi details, resolves the streaming host, and runs a
 * UDP echo speed test against that host. Work that touches the network runs on a new thread and
 * reports back only through the caller's Handler, using the what codes declared below. The
 * resolved address and the last results live in static fields that all callers share.
 * getReadyForSpeed or the first speed test fills srvIp, and each successful GetIpsRatio_udp
 * overwrites the three results; a failed run leaves them as they were.
 */
package com.fennoro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Locale;

/**
 * 网络相关: 网络类型, wifi信息, 流媒体服务器地址及UDP测速.
 * 测速结果以 "网速KB/s#丢包率%#乱序率%" 的形式用 what 0 发给调用者, 失败时发 what 1.
 */
public class Network {

	// 流媒体服务器域名及其测速(UDP回显)端口
	public static final String PLAYER_HOST = "player.vendor.example";
	public static final int SPEED_PORT = 10077;

	public static final int MSG_SPEED_OK = 0;
	public static final int MSG_SPEED_FAIL = 1;
	public static final int MSG_SPEED_READY = 2;

	/**
	 * Each test sends 100 packets of 1024 bytes, and any receive that waits longer than 1000 ms
	 * ends the test.
	 */
	private static final int PACKET_SIZE = 1024;
	private static final int PACKET_COUNT = 100;
	private static final int RECV_TIMEOUT = 1000;

	/**
	 * Only resolveSrv writes this, and it never clears it, so once a lookup has succeeded later
	 * tests reuse the address without another lookup.
	 */
	private static String srvIp = null;
	private static double testSpeed = 0;
	private static double testDrops = 0;
	private static double testOrders = 0;

	/**
	 * 当前网络类型: "wifi", "2G", "3G", "4G", 没有网络为"null", 其他为"other"
	 */
	public static String getNetTypeStr(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing or disconnected active network gives "null". Wifi is checked before the
		// subtype, so the table below decides only for mobile links: LTE gives "4G", and any
		// subtype not listed gives "other".
		if (info == null || !info.isConnected()) {
			return "null";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G";
			default:
				return "other";
		}
	}

	// 返回的是字符串常量, 调用者用 == 比较
	public static String getNetType(Context context)
	{
		return getNetTypeStr(context);
	}

	/**
	 * Returns null when there is no WifiManager. Each caller below maps that null to its own empty
	 * value.
	 */
	private static WifiInfo getWifiInfo(Context context)
	{
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return null;
		}
		return wm.getConnectionInfo();
	}

	public static String getLocalMacAddress(Context context)
	{
		WifiInfo info = getWifiInfo(context);
		return info == null ? null : info.getMacAddress();
	}

	public static String getBSSIDString(Context context)
	{
		WifiInfo info = getWifiInfo(context);
		return info == null ? "" : info.getBSSID();
	}

	/**
	 * An RSSI of -55 gives "-55dBm". With no WifiManager this returns "", as the BSSID does, while
	 * the MAC address is null.
	 */
	public static String getRssiInfo(Context context)
	{
		WifiInfo info = getWifiInfo(context);
		return info == null ? "" : info.getRssi() + "dBm";
	}

	/**
	 * 流媒体服务器IP, getReadyForSpeed解析之前为null
	 */
	public static String getSrvIp()
	{
		return srvIp;
	}

	public static double getTestSpeed()
	{
		return testSpeed;
	}

	public static double getTestDrops()
	{
		return testDrops;
	}

	public static double getTestOrders()
	{
		return testOrders;
	}

	private static boolean resolveSrv()
	{
		try {
			// This blocks on a DNS lookup, so it is called only from the worker threads below. On
			// failure srvIp keeps its previous value.
			InetAddress ia = Inet4Address.getByName(PLAYER_HOST);
			srvIp = ia.getHostAddress();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The context is not used here or in the GetIpsRatio_udp overload; both forward to the
	 * one-argument form.
	 */
	public static void getReadyForSpeed(Handler handler, Context context)
	{
		getReadyForSpeed(handler);
	}

	/**
	 * 解析流媒体服务器地址, 成功发 what 2, 失败发 what 1
	 */
	public static void getReadyForSpeed(final Handler handler)
	{
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(resolveSrv() ? MSG_SPEED_READY : MSG_SPEED_FAIL);
			}
		}.start();
	}

	public static void GetIpsRatio_udp(Handler handler, Context context)
	{
		GetIpsRatio_udp(handler);
	}

	/**
	 * 向服务器的回显端口发PACKET_COUNT个UDP包, 按收回的包计算网速, 丢包率和乱序率
	 */
	public static void GetIpsRatio_udp(final Handler handler)
	{
		new Thread() {
			public void run() {
				Message msg = new Message();
				// The message starts as a failure. Only a run that gets back at least one echo
				// switches it to what 0 with the result string.
				msg.what = MSG_SPEED_FAIL;
				DatagramSocket sock = null;
				try {
					// The host is looked up here only when getReadyForSpeed has not already set
					// srvIp.
					if (srvIp == null && !resolveSrv()) {
						handler.sendMessage(msg);
						return;
					}
					final DatagramSocket s = new DatagramSocket();
					sock = s;
					s.setSoTimeout(RECV_TIMEOUT);
					// That is 100 × 1024 × 4 = 409600 bytes, four times one full batch.
					s.setReceiveBufferSize(PACKET_COUNT * PACKET_SIZE * 4); // 整批回包都放得下
					final InetAddress addr = InetAddress.getByName(srvIp);
					// 收包的同时在另一个线程发包, 以免接收缓冲区溢出
					Thread sender = new Thread() {
						public void run() {
							byte[] buf = new byte[PACKET_SIZE];
							try {
								for (int i = 0; i < PACKET_COUNT; i++) {
									// The first four bytes carry the sequence number, big-endian.
									// The rest of the buffer stays zero.
									buf[0] = (byte) (i >> 24);
									buf[1] = (byte) (i >> 16);
									buf[2] = (byte) (i >> 8);
									buf[3] = (byte) i;
									s.send(new DatagramPacket(buf, buf.length, addr, SPEED_PORT));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					// The clock starts before the first send, so the measured time includes the
					// first packet's round trip.
					long begin = System.currentTimeMillis();
					sender.start();

					byte[] rev = new byte[PACKET_SIZE];
					DatagramPacket dp = new DatagramPacket(rev, rev.length);
					int got = 0, disorder = 0, last = -1;
					long end = begin;
					while (got < PACKET_COUNT) {
						try {
							s.receive(dp);
						} catch (SocketTimeoutException e) {
							break;
						}
						// Reads the echoed sequence number back; for example, bytes 00 00 00 2A
						// give 42.
						int seq = ((rev[0] & 0xff) << 24) | ((rev[1] & 0xff) << 16) | ((rev[2] & 0xff) << 8) | (rev[3] & 0xff);
						// A packet counts as out of order when its number is below the highest
						// seen so far, and that highest value is never lowered. For arrivals 0, 2,
						// 1, 3, only the 1 is counted.
						if (seq < last) {
							disorder++;
						} else {
							last = seq;
						}
						got++;
						// end marks the last arrival, so the final timeout wait is not counted in
						// the elapsed time.
						end = System.currentTimeMillis();
					}
					// Waits for the sender so that the finally block does not close the socket
					// while packets are still going out.
					sender.join();
					if (got > 0) {
						// The floor of 1 ms avoids dividing by zero. For 80 echoes over 400 ms,
						// speed is 80 × 1024 / 1024 × 1000 / 400 = 200 KB/s and drops are 20 × 100
						// / 100 = 20%. Four out-of-order echoes would give 4 × 100 / 80 = 5%.
						long ms = Math.max(end - begin, 1);
						testSpeed = got * PACKET_SIZE / 1024.0 * 1000 / ms;
						testDrops = (PACKET_COUNT - got) * 100.0 / PACKET_COUNT;
						testOrders = disorder * 100.0 / got;
						msg.what = MSG_SPEED_OK;
						// Locale.US keeps the decimal point a dot, giving for example
						// "200.00#20.00#5.00".
						msg.obj = String.format(Locale.US, "%.2f#%.2f#%.2f", testSpeed, testDrops, testOrders);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (sock != null) {
						sock.close();
					}
				}
				// An exception or zero echoes reaches the handler here as what 1 with no obj.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
