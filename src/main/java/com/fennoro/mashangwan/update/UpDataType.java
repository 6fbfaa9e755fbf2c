/*
 * Stores one process-wide int, force_version, starting at 0, through a static getter and setter.
 */
package com.fennoro.mashangwan.update;

public class UpDataType {
	private static int force_version = 0;
	
	public static int getForce_version() {
		return force_version;
	}

	public static void setForce_version(int force_version) {
		UpDataType.force_version = force_version;
	}
	
	
}
