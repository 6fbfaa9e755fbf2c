/*
 * Sends one-shot UDP datagrams and TCP request/reply exchanges, each on a new thread. It also
 * builds the frame the TCP path expects: a 2-byte header tied to PACKHEAD, a 4-byte body length,
 * then the UTF-8 body. Each send method copies its arguments into static fields, and the new
 * thread snapshots them when it is constructed. Results reach callers only through the Handler.
 * The int a send method returns is the shared static ret as last written by some earlier thread,
 * since the thread just started has usually not run yet.
 */
package com.common.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fennoro.util.Types;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class netUtils {

	/**
	 * Milliseconds allowed for the TCP connect; the socket read timeout is five times this, 5000
	 * ms.
	 */
	private static int CONNECT_WAIT_TIMEOUT = 1000;
	private static final int COMMAND_PACKET_BODY_LENGTH_SIZE = 4;
	
	private static String tcpOnceHost;
	private static int tcpOncePort;
	private static byte[] tcpOnceBuf;
	/**
	 * Written by every worker thread: 0 success, 1 malformed reply, 2 network error. It starts at
	 * -1 before any thread has finished.
	 */
	private static int ret = -1;
	
	private static String UdpOnceHost;
	private static int UdpOncePort;
	private static byte[] UdpOnceBuf;
	private static int UdpLocalPort;
	
	private static Handler handler;
	
	private static short PACKHEAD = 0x0708;
	
	/**
	 * Every reply and every error line is posted with what = 0, so receivers tell them apart by
	 * text. Nothing is sent when handler is null, as in PressTest.
	 */
	private static void SendTcpResult(Handler handler, String retData) {
		Message msg;
		String Prt;
		
		if (handler != null) {
			msg = new Message();
			msg.what = 0;
			msg.obj = retData;
			handler.sendMessage(msg);
			Prt = String.format("retback:%s", retData);
			Log.v("press", Prt);
		}
	}
	
	/**
	 * UDP 发送信息，不等待接收回复
	 */
	public static int UdpOnce_noRev(byte[] buf,  final String host, final int port){
		UdpOnceHost = host;
    	UdpOncePort = port;
    	UdpOnceBuf = buf;
    	
		Thread thread = new Thread(){
			// 本次调用的参数在建线程时取下, 接连发出的数据不会互相覆盖
			final byte[] UdpOnceBuf = netUtils.UdpOnceBuf;
			final String UdpOnceHost = netUtils.UdpOnceHost;
			final int UdpOncePort = netUtils.UdpOncePort;

			@Override
			public void run() {
				DatagramSocket s;
				try {
					// 创建一个UDPSocket
					s = new DatagramSocket();
					s.setReuseAddress(true);

					// 创建DatagramPacket指出发送端要求的地址和端口。
					DatagramPacket dpSend = new DatagramPacket(UdpOnceBuf, UdpOnceBuf.length,
							InetAddress.getByName(UdpOnceHost), UdpOncePort);
					s.send(dpSend);
					s.close();
					ret = 0;
				} catch (UnknownHostException e) {
					ret = 2;
				} catch (IOException e) {
					ret = 2;
				}
			}
		};
		thread.start();
		return ret;
	}
	
	/**
	 * Connects with a 1 s timeout, writes buf, reads a 6-byte header and then the body whose
	 * length the header gives, and posts the body decoded as UTF-8. Malformed replies post
	 * "ret=100\t\r\n" and network errors post "ret=200\t\r\n". Both are shaped like server
	 * replies, so Cmd2Sev.GetTcpCode reads them as codes 100 and 200.
	 */
	public static int TcpOnce(byte[] buf, final String host, final int port,final Handler h_handler){
		tcpOnceHost = host;
    	tcpOncePort = port;
    	tcpOnceBuf = buf;
    	handler = h_handler;
		
		Thread thread = new Thread(){
			// 本次调用的参数在建线程时取下, 接连发出的命令不会互相覆盖, 回复也回到各自的 handler
			final byte[] tcpOnceBuf = netUtils.tcpOnceBuf;
			final String tcpOnceHost = netUtils.tcpOnceHost;
			final int tcpOncePort = netUtils.tcpOncePort;
			final Handler handler = netUtils.handler;

			@Override
			public void run() {									
				try {					
					ret = 0;
					Socket s = new Socket();
					s.setSoTimeout(CONNECT_WAIT_TIMEOUT * 5);
					s.connect(new InetSocketAddress(tcpOnceHost, tcpOncePort), CONNECT_WAIT_TIMEOUT);
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					InputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
										
					out.write(tcpOnceBuf);
					out.flush();
					Log.v("cmd","write flush:" + tcpOnceBuf.length);
					
					long time1 = BasisUtils.GetCurTime();
					// 读头部6个字节消息
					int bytes_read = 0;
					int bytes_len = 6;
					byte[] buf = new byte[bytes_len];
					byte[] buf_len = new byte[COMMAND_PACKET_BODY_LENGTH_SIZE];
					byte[] buf_sig = new byte[2];
					byte[] temp = new byte[bytes_len];
					int read_len = 0;
					// read may return fewer bytes than asked, so it loops until 6 bytes arrive. If
					// the stream ends early, the unread bytes stay zero, which then fails the
					// header check or reads as a zero length.
					while (bytes_read < bytes_len) {
						read_len = in.read(temp, 0, bytes_len - bytes_read);
						// 连接已被对方关闭
						if (read_len < 0) {
							break;
						}
						for (int i = 0; i < read_len; i++) {
							buf[i + bytes_read] = temp[i];
						}
						bytes_read += read_len;
					}
					Log.v("cmd","head buf=" + BasisUtils.byte2hex(buf));
					//解析消息长度(4个字节)
				
					buf_sig[0] = buf[0];
					buf_sig[1] = buf[1];
					// The first two bytes must decode to PACKHEAD through Types.byte2short;
					// otherwise the socket is closed and the handler gets ret=100.
					if(Types.byte2short(buf_sig) != PACKHEAD){
						s.close();
						ret = 1;
						String Prt = String.format("failure 1800:=" + Types.byte2short(buf_sig));
						Log.v("cmd", Prt);
						SendTcpResult(handler, "ret=100\t" + "\r\n");
						return;
					}
					// 长度字段按逆序取出
					for (int i = 2; i < buf.length; i++) {
						buf_len[i - 2] = buf[buf.length - i + 1];
					}
					int len = Types.byte2int(buf_len);
					String Prt;
					Prt = String.format("length=%d", len);
					Log.v("cmd", Prt);
					// A negative length is treated as malformed; zero is accepted and yields an
					// empty body.
					if(len < 0){
						s.close();
						ret = 1;
						SendTcpResult(handler, "ret=100\t" + "\r\n");
						return;
					}
					// 读消息正文
					bytes_read = 0;
					bytes_len = len;
					ByteArrayOutputStream data_out = new ByteArrayOutputStream();
					Log.v("cmd"," length:=" + len);
					temp = new byte[4096];
					// Reads in chunks of up to 4096 bytes, never past the declared length. A
					// 10000-byte body takes at least three reads: 4096, 4096, 1808.
					while (bytes_read < bytes_len) {
						read_len = in.read(temp, 0, Math.min(temp.length, bytes_len - bytes_read));
						// 连接已被对方关闭
						if (read_len < 0) {
							break;
						}
						data_out.write(temp, 0, read_len);
						bytes_read += read_len;
					}
					byte[] data_buf = data_out.toByteArray();
									
					// The stream ended before the declared length arrived, so the partial body is
					// dropped and ret=100 is posted instead.
					if (bytes_read != len) {
						s.close();
						ret = 1;
						Prt = String.format("data_len =%d, length=%d", bytes_read, len);
						Log.v("cmd","failure:" + Prt);
						SendTcpResult(handler, "ret=100\t" + "\r\n");
						return;
					}
					
					s.close();
					long time2 = BasisUtils.GetCurTime();
					Prt = String.format("tcp_time=%d", (time2-time1));
					Prt = Prt + " " + new String(data_buf, 0, bytes_read, "UTF-8");
					Log.v("tcp_time", Prt);
					
					SendTcpResult(handler, new String(data_buf, 0, bytes_read, "UTF-8"));
				} catch (UnknownHostException e) {
					//出错了，链接不上服务器
					ret = 2;
					// UnknownHostException is a subclass of IOException and must be caught first
					// to get its own log text. A read timeout lands in the IOException branch and
					// also posts ret=200.
					SendTcpResult(handler, "ret=200\t" + "\r\n");
					Log.v("cmd","exception: tcponce handler message");
				} catch (IOException e) {
					//出错了
					ret = 2;
					if (handler != null) {
						SendTcpResult(handler, "ret=200\t" + "\r\n");
						Log.v("cmd","ioexception tcponce handler message");
					}else{
						Log.v("cmd","ioexception ttcponce handler is null");
					}
				}
			}
		};
		thread.start();
		return ret;
	}
	
	/**
	 * Binds the given local port, sends one datagram and, on success only, posts what = 0 with an
	 * empty string. Failures post nothing and just set ret = 2. Binding fails if that port is
	 * already taken.
	 */
	public static int UdpOnce(final int localPort, byte[] buf, final String host, final int port, final Handler h_handler){
    	UdpLocalPort = localPort;
		UdpOnceHost = host;
    	UdpOncePort = port;
    	UdpOnceBuf = buf;
    	handler = h_handler;
    	
		Thread thread = new Thread(){
			// 本次调用的参数在建线程时取下, 接连发出的数据不会互相覆盖, 消息也回到各自的 handler
			final int UdpLocalPort = netUtils.UdpLocalPort;
			final byte[] UdpOnceBuf = netUtils.UdpOnceBuf;
			final String UdpOnceHost = netUtils.UdpOnceHost;
			final int UdpOncePort = netUtils.UdpOncePort;
			final Handler handler = netUtils.handler;

			@Override
			public void run() {
				DatagramSocket s = null;
				try {
					// 创建一个UDPSocket
					s = new DatagramSocket(UdpLocalPort);
					s.setReuseAddress(true);

					// 创建DatagramPacket指出发送端要求的地址和端口。
					DatagramPacket dpSend = new DatagramPacket(UdpOnceBuf, UdpOnceBuf.length,
							InetAddress.getByName(UdpOnceHost), UdpOncePort);
					s.send(dpSend);
					s.close();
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
					// 发送失败时也放开绑定的本地端口
					if (s != null) {
						s.close();
					}
				}
			}
		};
		thread.start();
		return ret;
	}
	
	/**
	 * Frames a command for TcpOnce. "cmd=1" is 5 UTF-8 bytes and yields 11 bytes: 2 header, 4
	 * length, 5 body. The length counts bytes, not characters, so each Chinese character adds 3;
	 * the two logs show the difference. Both fields are byte-reversed before Types converts them,
	 * and TcpOnce reverses the length bytes when reading. Returns null only if UTF-8 encoding
	 * fails, which SendTcp treats as failure.
	 */
	public static byte[] pack_command(String strCmd) {
		byte[] buf = null;
		try {
			byte[] cmd = strCmd.getBytes("UTF-8");
			buf = new byte[6 + cmd.length];

			byte[] temp;
			temp = Types.shortToByteArray(Short.reverseBytes(PACKHEAD));
			buf[0] = temp[0];
			buf[1] = temp[1];
			Log.v("cmd","strCmd.length=" + strCmd.length());
			Log.v("cmd","cmd.length=" + cmd.length);
			temp = Types.intToByteArray(Integer.reverseBytes(cmd.length));
			buf[2] = temp[0];
			buf[3] = temp[1];
			buf[4] = temp[2];
			buf[5] = temp[3];

			for (int i = 0; i < cmd.length; i++) {
				buf[i + 6] = cmd[i];
			}
			
			Log.v("cmd","buf.length=" + buf.length);
			Log.v("cmd","buf=" + buf);
		} catch (UnsupportedEncodingException e) {
			Log.e("ERROR", "pack_command " + e.toString());
			return null;
		}

		return buf;
	}
	
		
	/** 
	 * 获取本地ip地址
	 * @return 第一个非回环的IPv4地址，获取不到时为空串
	 */  
	public static String getLocalHostIp()  
	{  
		// Returns the first non-loopback IPv4 address in interface enumeration order. It returns
		// "" when there is none or when the interfaces cannot be listed.
		String ipaddress = "";  
		try  
		{  
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
			//遍历所用的网络接口  
			while (en.hasMoreElements())  
			{     
				// 得到每一个网络接口绑定的所有ip  
				NetworkInterface nif = en.nextElement();  
				Enumeration<InetAddress> inet = nif.getInetAddresses();  
				// 遍历每一个接口绑定的所有ip  
				while (inet.hasMoreElements())  
				{  
					InetAddress ip = inet.nextElement();  
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress()))  
					{  
						ipaddress = ip.getHostAddress();  
						return ipaddress;  
					}  
				}  
			}  
		} catch (SocketException e)  
		{  
			Log.e("demo_user", "获取本地ip地址失败");  
			e.printStackTrace();  
		}  
		return ipaddress;    
	}  
}
