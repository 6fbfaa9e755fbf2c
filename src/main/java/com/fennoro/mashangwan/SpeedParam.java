/*
 * Mutable holder for a single speed-ok flag, set through the constructor or the setter.
 */
package com.fennoro.mashangwan;

public class SpeedParam { 
	private boolean bSpeedOk=false;
	
	public SpeedParam(boolean speedOk){
		bSpeedOk = speedOk;
	}
	public void setSpeedOk(boolean speedOk){
		bSpeedOk = speedOk;
	}
	
	public boolean getSpeedOk(){
		return bSpeedOk;
	}
	
}
