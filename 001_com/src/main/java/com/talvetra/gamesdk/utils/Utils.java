/*
 * Wraps native routines. L1Encrypt encrypts a string's default-charset bytes natively and passes
 * the result to a.a to get a string. L1Decrypt runs a.a on the string, returns null if that yields
 * null, and otherwise decrypts natively. Both return null for null input. isDeviceEmulator maps
 * the native check to 1 or 0.
 */
package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.log.MoMoLog;

public class Utils {
	/**
	 * 功能：手机是否模拟器
	 * 返回值：是模拟器，则返回true，否则返回false.
	 * 
	 * @return
	 */
	private static native boolean isEmulator();

	private static native byte[] decrypt(byte[] inBuffer, int inBufferLen,
			int key);

	private static native byte[] encrypt(byte[] inBuffer, int inBufferLen,
			int key);

	public static String L1Encrypt(String data, int key) {
		MoMoLog.i("1");
		if (data == null)
			return null;
		MoMoLog.i("2");
		byte[] bytes = data.getBytes();
		MoMoLog.i("3");
		byte[] encryptString = encrypt(bytes, bytes.length, key);
		String encString = a.a(encryptString);
		return encString;
	}

	public static String L1Decrypt(String data, int key) {
		MoMoLog.i("11");
		if (data == null)
			return null;
		MoMoLog.i("12");
		byte[] bytes = a.a(data);
		if (bytes == null)
			return null;
		MoMoLog.i("13");
		byte[] decryptString = decrypt(bytes, bytes.length, key);
		MoMoLog.i("14");
		// Decodes with the platform default charset, the same charset getBytes used in L1Encrypt.
		return new String(decryptString);
	}

	public static int isDeviceEmulator() {
		return isEmulator() ? 1 : 0;
	}
}
