package com.selvavex.sopaletras2.utils;

import java.util.Locale;

public class AppUtils {

	/**
	 * time counts hundredths of a second: "mm:ss", or "mm:ss.cc" with centesimes.
	 */
	public static String tempsAsString(int time, boolean centesimes) {
		int segons = time/100;
		String res = String.format(Locale.ROOT, "%02d:%02d", segons/60, segons%60);
		if (centesimes) {
			res += String.format(Locale.ROOT, ".%02d", time%100);
		}
		return res;
	}
}
