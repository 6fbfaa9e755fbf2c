/*
 * Checks a phone number by delegating to BasisUtils.isMobileNO.
 */
package com.fennoro.mashangwan.utils;

import com.fennoro.mashangwan.cmd.BasisUtils;

public class CheckPhone {
	// 与BasisUtils同一规则
	public static boolean isMobileNO(String mobiles) {
		return BasisUtils.isMobileNO(mobiles);
	}
}
