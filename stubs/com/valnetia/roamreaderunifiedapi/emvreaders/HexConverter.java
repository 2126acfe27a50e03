package com.valnetia.roamreaderunifiedapi.emvreaders;

/**
 * Stands in for the reader library's hex helper: upper-case hex text to and from bytes.
 */
final class HexConverter {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private HexConverter() {
	}

	static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return hex.toString();
	}

	static byte[] toBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
