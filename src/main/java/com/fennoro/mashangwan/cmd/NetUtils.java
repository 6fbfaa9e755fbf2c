/*
 * Sends byte buffers over UDP or TCP, each call on its own new thread, and builds and reads
 * DES-encrypted command frames. pack_command puts a 6-byte header in front of the encrypted text:
 * a 2-byte marker from the value 1800 and a 4-byte payload length. TcpOnce sends such a frame,
 * reads a reply frame in the same layout, decrypts it and posts the text to the caller's Handler
 * as Cmd2Sev.MSG_TCPONCE. Each call writes its arguments to static fields, which the thread copies
 * when it is built.
 */
package com.fennoro.mashangwan.cmd;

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
import java.util.Arrays;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetUtils {

	private static int UdpLocalPort;
	private static String UdpOnceHost;
	private static  int UdpOncePort;
	private static  byte [] UdpOnceBuf;

	private static byte [] tcpOnceBuf;
	private static String tcpOnceHost;
	private static  int tcpOncePort;
	/**
	 * Connect timeout in milliseconds; TcpOnce sets the read timeout to five times this, 5
	 * seconds.
	 */
	private static  int CONNECT_WAIT_TIMEOUT = 1*1000;//用于connect方法的参数
	/**
	 * One result code for all calls: 0 sent, 1 bad reply, 2 host or I/O error, -1 until a thread
	 * first sets it. Each method returns it right after starting its thread, before that thread
	 * has written it.
	 */
	private static int ret = -1;

	private static Handler handler;

	/**
	 * Sends and forgets: no reply is read and nobody is told of the outcome.
	 */
	public static int UdpOnce_noRev(final byte[] buf, String host, int port)
	{
		UdpOnceHost=host;
		UdpOncePort=port;
		UdpOnceBuf=buf;

		Thread thread = new Thread(){ //创建线程对象，覆盖run方法，并将其传入线程对象中
			// 本次调用的参数在建线程时取下, 接连发出的数据不会互相覆盖
			final byte [] UdpOnceBuf = NetUtils.UdpOnceBuf;
			final String UdpOnceHost = NetUtils.UdpOnceHost;
			final int UdpOncePort = NetUtils.UdpOncePort;

			@Override
			public void run() {
				try {
					DatagramSocket s = new DatagramSocket();
					s.setReuseAddress(true);
					DatagramPacket dpSend = new DatagramPacket(UdpOnceBuf, UdpOnceBuf.length, InetAddress.getByName(UdpOnceHost), UdpOncePort);
					// 发送数据
					s.send(dpSend);
					s.close();


					ret = 0;
				} catch (IOException e) {
					ret = 2;
				}
			}
		};

		thread.start(); //开启线程


		return ret;
	}
	/**
	 * Sends one frame over a new TCP connection and posts to the handler either the decrypted
	 * reply, "ret=100\t\r\n" for a bad or short reply, or "ret=200\t\r\n" for a host or I/O error.
	 */
	public int TcpOnce(final byte[] buf, String host, int port,  Handler h_handler)
	{

		tcpOnceHost=host;
		tcpOncePort=port;
		tcpOnceBuf=buf;
		handler = h_handler;

		Thread thread = new Thread(){ //创建线程对象，覆盖run方法，并将其传入线程对象中
			// 本次调用的参数在建线程时取下, 接连发出的命令不会互相覆盖, 回复也回到各自的 handler
			final byte [] tcpOnceBuf = NetUtils.tcpOnceBuf;
			final String tcpOnceHost = NetUtils.tcpOnceHost;
			final int tcpOncePort = NetUtils.tcpOncePort;
			final Handler handler = NetUtils.handler;

			// When the caller passed no handler, nothing is posted.
			void SendTcpResult(String retData) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(Cmd2Sev.MSG_TCPONCE, retData));
				}
			}
			@Override
			public void run()
			{
				try {

					ret = 0;

					Socket s=new Socket();
					s.setSoTimeout(CONNECT_WAIT_TIMEOUT * 5);// set the timeout
					s.connect(new InetSocketAddress(tcpOnceHost, tcpOncePort), CONNECT_WAIT_TIMEOUT);
					DataOutputStream out =new  DataOutputStream(s.getOutputStream());
					InputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
					out.write(tcpOnceBuf);
					out.flush();
					Log.v("cmd", "write flush:" + BasisUtils.byte2hex(tcpOnceBuf));



					byte[] buf = new byte[6];
					byte[] len = new byte[4];
					byte[] sig = new byte[2];

					//首先读6个字节
					int word_len = buf.length;

					int data_len = 0;
					int buf_len = 0;
					byte[] newbuff = new byte[6];



					// read may return fewer bytes than asked, so this loops until all 6 header
					// bytes are in; at end of stream read returns -1, arraycopy then throws, and
					// the catch closes the socket and reports ret=100.
					while (buf_len < word_len) {
						try {
							data_len = in.read(newbuff, 0, word_len - buf_len);
							System.arraycopy(newbuff, 0, buf, buf_len, data_len);
							buf_len += data_len;
						} catch (Exception e) { // 当连接被关闭，则退出
							s.close();
							ret = 1;
							SendTcpResult("ret=100\t\r\n");
							return;
						}
					}



					Log.v("cmd","head buf="+BasisUtils.byte2hex(buf));

					sig[0] = buf[0];
					sig[1] = buf[1];

					// The first two bytes must decode through Types.byte2short to the marker 1800
					// that pack_command writes.
					if (Types.byte2short(sig) != 1800) {
						s.close();
						ret = 1;
						Log.v("cmd", "failure 1800:=" + Types.byte2short(sig));
						SendTcpResult("ret=100\t\r\n");
						return;
					}
					// Copies header bytes 5, 4, 3, 2 into len[0..3], reversing their order before
					// Types.byte2int: i=2 takes buf[5] and i=5 takes buf[2].
					for (int i = 2; i < buf.length; i++) {
						len[i-2] = buf[buf.length - i+1];
					}
					int length =Types.byte2int(len);

					String str="length="+length;
					Log.v("cmd",str);
					// A negative length is treated as a bad reply.
					if(length<0){
						s.close();
						ret = 1;
						SendTcpResult("ret=100\t\r\n");
						return;
					}
					ByteArrayOutputStream data_out = new ByteArrayOutputStream();
					Log.v("cmd", " length:=" + length);

					//接下来将读数据
					data_len = 0;
					buf_len = 0;
					newbuff = new byte[8192];


					// Reads the body in chunks of at most 8192 bytes, e.g. length 10000 takes 8192
					// and then up to 1808; an early end of stream leaves buf_len short, which the
					// next check rejects.
					while (buf_len < length) {
						data_len = in.read(newbuff, 0, Math.min(newbuff.length, length - buf_len));
						if (data_len < 0) {
							break;
						}
						data_out.write(newbuff, 0, data_len);
						buf_len += data_len;
					}

					if(buf_len!=length){
						s.close();
						ret = 1;
						String str2=String.format("data_len =%d, length=%d",buf_len,length);
						Log.v("cmd", "failure:"+str2);
						SendTcpResult("ret=100\t\r\n");
						return;
					}

					byte [] data_buf = data_out.toByteArray();

					s.close();
					/**
					 * 解密从服务返回的数据
					 */
					byte[] bb= DesUtils.decryptMode(data_buf);
					Log.e("cmd", "data_buf.length=" + data_buf.length);
					assert bb != null;

					Log.e("cmd","bb.length="+bb.length);

					String str1=new String(bb,"UTF-8");
					Log.e("bb的长度",""+bb.length);
					Log.v("cmd","str1="+str1);

					SendTcpResult(new String(bb,0,bb.length,"UTF-8"));


				}
				catch (UnknownHostException e) {

					ret = 2;
					SendTcpResult("ret=200\t\r\n");
					Log.v("cmd", "exception: tcponce handler message");
				}
				catch (IOException e) {
					 ret = 2;
					 if(handler != null) {
						 SendTcpResult("ret=200\t\r\n");
						 Log.v("cmd", "ioexception tcponce handler message");
					 }
					 else{
						 Log.v("cmd", "ioexception ttcponce handler is null");
					 }
				}
			}
		};

		thread.start(); //开启线程

		return ret;
	}

	/**
	 * Like UdpOnce_noRev, but after a successful send it posts a message with what 0 and an empty
	 * obj to the handler; a failed send posts nothing.
	 */
	public static int UdpOnce(final byte[] buf, String host, int port, Handler h_handler)
 	{
		 UdpOnceHost=host;
		 UdpOncePort=port;
		 UdpOnceBuf=buf;
		 handler = h_handler;

		 Thread thread = new Thread(){ //创建线程对象，覆盖run方法，并将其传入线程对象中
			 // 本次调用的参数在建线程时取下, 接连发出的数据不会互相覆盖, 消息也回到各自的 handler
			 final byte [] UdpOnceBuf = NetUtils.UdpOnceBuf;
			 final String UdpOnceHost = NetUtils.UdpOnceHost;
			 final int UdpOncePort = NetUtils.UdpOncePort;
			 final Handler handler = NetUtils.handler;

			 @Override
			 public void run() {
				 try {
					 DatagramSocket s = new DatagramSocket();
					 s.setReuseAddress(true);
					 DatagramPacket dpSend = new DatagramPacket(UdpOnceBuf, UdpOnceBuf.length, InetAddress.getByName(UdpOnceHost), UdpOncePort);
					 // 发送数据

					 s.send(dpSend);
					 s.close();

					 Message msg = new Message();
					 msg.what=0;
					 msg.obj = "";
					 handler.sendMessage(msg);
					 ret = 0;
				 } catch (IOException e) {
				 	 ret = 2;

				 }
			 }
		 };

		 thread.start(); //开启线程


		 return ret;
	 }

	/**
	 * Builds the frame: 2 marker bytes, 4 length bytes, then the DES-encrypted UTF-8 command, so a
	 * 16-byte cipher text gives a 22-byte buffer; if UTF-8 is unsupported, null is returned.
	 */
	public static  byte[] pack_command( String strCmd) {

		byte[] cmd=null;
		byte[] buf=null;
		try {
			cmd = DesUtils.encryptMode(strCmd.getBytes("UTF-8"));
			assert cmd != null;


			buf = new byte[cmd.length + 6];
			short PACKHEAD = 1800;
			// The marker and the length are both byte-reversed before Types converts them; TcpOnce
			// undoes the length order by reading header bytes 5 down to 2.
			byte[] header = Types.shortToByteArray(Short.reverseBytes(PACKHEAD));
			buf[0] = header[0];
			buf[1] = header[1];

			byte[] length = Types.intToByteArray((Integer.reverseBytes(cmd.length)));


			buf[2] = length[0];
			buf[3] = length[1];
			buf[4] = length[2];
			buf[5] = length[3];

			System.arraycopy(cmd, 0, buf, 6, cmd.length);
			Log.v("cmd", "buf.length=" + buf.length);
			Log.v("cmd", "buf=" + Arrays.toString(buf));

		}
		catch (UnsupportedEncodingException e) {
			Log.v("ERROR","pack_command "+e.toString());
			buf = null;
		}


		return buf;
	}

	//获取本地ip地址
	public static String getLocalHostIp()
	{
		// Returns the first non-loopback IPv4 address found across the interfaces, or "" if there
		// is none or listing the interfaces fails.
		String ipaddress = "";
		try
		{
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements())
			{
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements())
				{
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
							.getHostAddress()))
					{
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		}
		catch (SocketException e)
		{
			Log.v("feige", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;

	}
}
