/*
 * Converts between byte arrays and 16- or 32-bit values. Each reader uses only the first two or
 * four bytes of its array, which must be at least that long.
 */
package com.fennoro.util;

/**
 * 网络包头的字节转换
 * byte2short按小端读, 其余按大端; 发送方先reverseBytes, 所以两个方向的包头都是 08 07 + 小端长度
 */
public class Types {

	/**
	 * {0x10, 0x02} gives 0x0210 = 528, while shortToByteArray(528) gives {0x02, 0x10}.
	 */
	public static short byte2short(byte[] b)
	{
		return (short) ((b[0] & 0xff) | ((b[1] & 0xff) << 8));
	}

	public static int byte2int(byte[] b)
	{
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static byte[] shortToByteArray(short s)
	{
		byte[] b = new byte[2];
		b[0] = (byte) (s >> 8);
		b[1] = (byte) s;
		return b;
	}

	public static byte[] intToByteArray(int i)
	{
		byte[] b = new byte[4];
		b[0] = (byte) (i >> 24);
		b[1] = (byte) (i >> 16);
		b[2] = (byte) (i >> 8);
		b[3] = (byte) i;
		return b;
	}
}
