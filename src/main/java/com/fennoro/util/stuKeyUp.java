/*
 * Builds the same 40-byte big-endian key record as stuKeyDown, except that the value slot at
 * offset 12 holds 0 rather than 1. getMessage leaves 8 zero bytes and puts type and code as 2-byte
 * values at offsets 8 and 10. It then writes 0 at 12 and 0x01010101 at 16, keeps zeros from 20 to
 * 35 and writes 0x01010101 again at 36. length and GetMessageLength report 0 until getMessage
 * runs, then 40.
 */
package com.fennoro.util;

import android.view.KeyEvent;

public class stuKeyUp{

	private final String TAG = "event";
	final int max = 40;
	boolean msgComplete;
	short type;
	short code;
	int value;
	int mk;
	int messageLength;
	public stuKeyUp(KeyEvent e){
		type = 1;
		code = 0; 
		value = 1;
		mk = 1;
		messageLength = 0;
	}
	
	public int length() 
	{
		return messageLength;
	}

	public short getType() {
		return type;
	}
	public void setType(short type) {
		this.type = type;
	}
	public short getCode() {
		return code;
	}
	public void setCode(short code) {
		this.code = code;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getMk() {
		return mk;
	}
	public void setMk(int mk) {
		this.mk = mk;
	}

	/**
	 * Each call builds a new array, so later setType or setCode calls affect the next message but
	 * not arrays already returned.
	 */
	public byte[] getMessage(){
		byte[] message = new byte[max];

		for(int i=0;i<max;i++) message[i] = 0;

		byte[] temp;
		int messagePos = 0;
		// 前8字节时间字段保留为0
		messagePos += 8;
		
		//input_event type
		temp = short2Byte(type);
		System.arraycopy(temp, 0, message, messagePos, temp.length);
		messagePos += temp.length;
		
		//input_event code
		temp = short2Byte(code);
		System.arraycopy(temp, 0, message, messagePos, temp.length);
		messagePos += temp.length;
		//input_event value
		temp = int2Byte(0);
		System.arraycopy(temp, 0, message, messagePos, temp.length);
		messagePos += temp.length;
		//修饰
		temp = int2Byte(0x01010101);
		System.arraycopy(temp, 0, message, messagePos, temp.length);
		messagePos += temp.length;
		messagePos += 8;
		// hi-res
		temp = short2Byte((short)0);
		System.arraycopy(temp, 0, message, messagePos, temp.length);
		messagePos += temp.length;
		temp = short2Byte((short)0);
		System.arraycopy(temp, 0, message, messagePos, temp.length);
		messagePos += temp.length;
		//keepresolution
		temp = int2Byte(0);
		System.arraycopy(temp, 0, message, messagePos, temp.length);
		messagePos += temp.length;
		//修饰
		temp = int2Byte(0x01010101);
		System.arraycopy(temp, 0, message, messagePos, temp.length);
		messagePos += temp.length;
		messageLength = messagePos;
		return message;
	}

	public int GetMessageLength() {
		return messageLength;
	}

	public int getStructLength() {
		return 140;
	}

	/**
	 * The shift and cast split a short into two bytes: (short) 0x0102 gives 01 02, and (short) -1
	 * gives ff ff.
	 */
	public static byte[] short2Byte(short data)
	{
		byte[] bytes = new byte[2];
		bytes[0] = (byte)(data>>8);
		bytes[1] = (byte)data;
		return bytes;
	}

	/**
	 * Same high-byte-first order for ints: int2Byte(0x01010101) gives 01 01 01 01, and int2Byte(0)
	 * gives four zero bytes.
	 */
	public static byte[] int2Byte(int data)
	{
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (data>>24);
		bytes[1] = (byte) (data>>16);
		bytes[2] = (byte) (data>>8);
		bytes[3] = (byte) data;
		return bytes;
	}
}
