package com.fennoro.util;

import android.view.MotionEvent;

/**
 * Builds a touch-up message in a zero-filled 60-byte buffer. Only type and code fields are written;
 * every value slot stays zero.
 */
public class stuMouseUp
{
	private final String TAG = "Test";

	final int max = 60;						
	final byte type=6;
	final byte which = 0;
	final byte button = 1;
	final byte state = 0;
	int xx = 0;
	int yy = 0;
	int first;

	public stuMouseUp(MotionEvent event, int xpre, int ypre, int first_value)
	{
		xx = xpre;
		yy = ypre;
		first = first_value;
	}

	public int length()
	{
		return max;
	}

	public byte[] getType()
	{
		byte[] b = { type };
		return b;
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

	public byte[] getPosition()
	{
		// low and high byte of x, then of y
		byte[] b = { (byte) (xx & 0xff), (byte) ((xx >> 8) & 0xff), (byte) (yy & 0xff), (byte) ((yy >> 8) & 0xff) };
		return b;
	}
	
	public static byte[] short2Byte(short a){
	    byte[] b = new byte[] {
	            (byte) (a >> 8),
	            (byte) a,        
	    };
	    return b;
	}
	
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

		int iIndex = 0;
		
		// Short 2 lands at offset 10, the same place as the code slot of a stuMouseDown record.
		iIndex +=8;
		iIndex += 2;
		byte[] temp = short2Byte((short)(2));
		System.arraycopy(temp, 0, message, iIndex, temp.length);
		iIndex += 2;
		iIndex +=8;
		
		// When first is 1, type 1 goes at offset 28 and code 330 at offset 30. 330 is 0x14a, the
		// same as stuMouseDown's codeBtnTouch.
		if(first == 1){
			iIndex += 8;
			temp = short2Byte((short)(1));		
			System.arraycopy(temp, 0, message, iIndex, temp.length);
			iIndex += 2;
			temp = short2Byte((short)(330));
			System.arraycopy(temp, 0, message, iIndex, temp.length);
		}

		return message;
	}
	
	public int getStructLength()
	{
		return 40;		
	}
}
