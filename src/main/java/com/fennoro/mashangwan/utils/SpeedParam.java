/*
 * Mutable holder for one speed-ready flag, set by the constructor and later through setSpeedOk.
 */
package com.fennoro.mashangwan.utils;

public class SpeedParam {
	public SpeedParam(boolean bOk) {
		bSpeedOk = bOk;
	}
	
	public void setSpeedOk(boolean bOk) {
		bSpeedOk = bOk;
	}
	
	public boolean getSpeedOk() {
		return bSpeedOk;
	}
	
	private boolean bSpeedOk = false;

}
