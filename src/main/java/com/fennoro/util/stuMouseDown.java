/*
 * Serializes one touch-down event from a stored x, y and pointer id into a fixed 140-byte buffer
 * of 20-byte records. The records are an x position, a y position, a fixed pressure of 200, a
 * tracking id, an end marker and an optional button record. The constructor only stores its
 * inputs. Each getMessage call builds a fresh buffer and sets messageLength, so length() and
 * GetMessageLength() return 0 until getMessage has run. short2Byte and int2Byte supply the
 * big-endian field bytes.
 */
package com.fennoro.util;

import android.view.MotionEvent;

/**
 * Builds a touch-down message in a zero-filled 140-byte buffer made of 20-byte records. Each
 * record holds 8 zero bytes, a 2-byte type, a 2-byte code, a 4-byte value and 4 more zero bytes,
 * with the numbers written big-endian.
 */
public class stuMouseDown
{
	private final String TAG = "Test";

	/**
	 * Returned by getStructLength. It is also the largest messageLength, reached when first is 1
	 * and msgComplete is set (100 + 20 + 20).
	 */
	final int max = 140;
	
	
	/**
	 * Written as the type of the first four records, so setType changes those four. The end record
	 * and the button record use fixed types 0 and 1 instead.
	 */
	short type=3;
	short code=1;
	int value=0;
	int mk=1;
	short codePositionX=53;
	short codePositionY=54;
	short codePressure=58;
	short codeTouchMajor=48;
	short codeTrackingId=57;
	short codeTouchEnd=2;
	short codeBtnTouch=0x14a;

	
	final byte which = 0;
	final byte button = 1;
	final byte state = 1;
	int xx = 0;
	int yy = 0;
	int pointId = 0;
	int messageLength;
	boolean msgComplete;
	int first;

	public stuMouseDown(MotionEvent event, int xpre, int ypre, int pId, boolean bComplete, int first_value)
	{
		xx = xpre;
		yy = ypre;
		pointId = pId;
		msgComplete = bComplete;
		messageLength = 0;
		first = first_value;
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

	public byte[] getWhich()
	{
		byte[] b = { which };
		return b;
	}

	public byte[] getButton()
	{
		byte[] b = { button };
		return b;
	}

	public byte[] getState()
	{
		byte[] b = { state };
		return b;
	}

	/**
	 * Keeps only the low 16 bits of each coordinate, in little-endian order unlike getMessage; for
	 * example, xx = 300 (0x12C) gives 0x2C, 0x01.
	 */
	public byte[] getPosition()
	{
		// low and high byte of x, then of y
		byte[] b = { (byte) (xx & 0xff), (byte) ((xx >> 8) & 0xff), (byte) (yy & 0xff), (byte) ((yy >> 8) & 0xff) };
		return b;
	}
	
	/**
	 * High byte first; for example, 0x14a gives 0x01, 0x4a.
	 */
	public static byte[] short2Byte(short a){
	    byte[] b = new byte[] {
	            (byte) (a >> 8),
	            (byte) a,        
	    };
	    return b;
	}
	
	/**
	 * Most significant byte first; 200 gives 0, 0, 0, 0xC8, and -1 gives four 0xFF bytes.
	 */
	public static byte[] int2Byte(int a){
	    byte[] b = new byte[] {
	            (byte) (a>>24),
	            (byte) (a>>16),
	            (byte) (a>>8),
	            (byte) a            
	    };
	    return b;
	}

	public byte[] getMessage()
	{		
		byte[] message = new byte[max];
		for (int i = 0; i < max; i++) {
			message[i] = 0;
		}
		
		// Each record starts on a 20-byte boundary, and the 8-byte skip puts the type at record
		// offset 8. Each trailing += 4 + 4 + 8 moves past the value, the 4 spare bytes and the
		// next record's 8 leading bytes.
		int iIndex = 0;
		
		//Setp 1  LX
		iIndex +=8;
		byte[] temp = short2Byte(type);		
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;
		temp = short2Byte(codePositionX);
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;	
		temp = int2Byte(xx);
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		// iIndex is now 28, the type slot of the record at 20. The records at 40, 60 and 80 get
		// their type at 48, 68 and 88.
		iIndex += 4 + 4 + 8;
		
		//Setp 2  LY
		temp = short2Byte(type);		
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;
		temp = short2Byte(codePositionY);
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;	
		temp = int2Byte(yy);
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 4 + 4 + 8;
		
		//Setp 3  Pressure
		temp = short2Byte(type);		
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;
		temp = short2Byte(codePressure);
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;	
		// Pressure is fixed at 200 for every touch; it is not taken from the MotionEvent.
		temp = int2Byte(200);
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 4 + 4 + 8;
		
		//Setp 4  TrackID
		temp = short2Byte(type);		
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;
		temp = short2Byte(codeTrackingId);
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;	
		temp = int2Byte(pointId);
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 4 + 4 + 8;
		
		
		//Setp 5   Touch End
		temp = short2Byte((short)(0));		
		// The end record uses type 0 rather than the type field. Its step ends with only 4 + 4,
		// leaving iIndex at 100, so the optional record must add its own 8 leading bytes.
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;
		temp = short2Byte(codeTouchEnd);
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;	
		temp = int2Byte(0);
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 4 + 4 ;
		
		// The extra record, with type 1 and codeBtnTouch, is added only when first is 1.
		if(first ==1){
			iIndex += 8;
			temp = short2Byte((short)(1));		
			System.arraycopy(temp, 0, message, iIndex, temp.length);
			iIndex += 2;
			temp = short2Byte(codeBtnTouch);
			System.arraycopy(temp, 0, message, iIndex, temp.length);
			iIndex += 2;	
			temp = int2Byte(1);
			System.arraycopy(temp, 0, message, iIndex, temp.length);
			iIndex += 4 + 4 ;
		}
		
		// The length is 100, plus 20 for the extra record and 20 more when msgComplete is set.
		if (msgComplete) {
			// These 20 bytes are never written, so the added length covers a zero-filled record
			// starting at 120 or at 100.
			iIndex += 20;
		}
		// Set only here, so it reflects the latest getMessage call.
		messageLength = iIndex;
		return message;
	}
	
	public int GetMessageLength()
	{
		return messageLength;		
	}
	
	/**
	 * Always the 140-byte capacity, which differs from length() whenever fewer bytes were counted.
	 */
	public int getStructLength()
	{
		return max;		
	}
}
