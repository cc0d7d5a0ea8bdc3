/*
 * Thin wrapper over android.util.Base64: encode writes one line with no breaks, and decode uses
 * the DEFAULT flags.
 */
package com.brarizo.billing.util;

public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
