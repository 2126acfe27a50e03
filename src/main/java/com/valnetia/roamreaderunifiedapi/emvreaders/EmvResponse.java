/*
 * Splits a raw reader response into a data part and a trailing two-byte status word, each kept as
 * bytes or as hex text. Null input or input shorter than two bytes throws InvalidDataException.
 * isSuccess compares the status word text with "9000", and getErrorCode maps it through
 * ErrorCode.getEnum.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

final class EmvResponse {

	private static final String TAG = EmvResponse.class.getSimpleName();

	private byte[] data;
	private String dataHex;
	private String statusWord; // 2 bytes

	public EmvResponse(byte[] responseData) throws InvalidDataException {

		byte[] fullResponse = null;

		if (responseData != null && responseData.length >= 2) {
			fullResponse = responseData;
		}

		if (fullResponse != null) {

			byte[] swBytes = new byte[2];

			// A 5-byte response gives 3 data bytes plus the status word; a response of exactly 2
			// bytes leaves data and dataHex null.
			if (fullResponse.length > 2) {

				// Copy all bytes except last 2 byte status word.
				data = new byte[fullResponse.length - 2];

				System.arraycopy(fullResponse, 0, data, 0, fullResponse.length - 2);
				dataHex = HexConverter.toHex(data);
			}

			// Assumption : 2 bytes of SW are always at the end of response
			swBytes[0] = fullResponse[fullResponse.length - 2];
			swBytes[1] = fullResponse[fullResponse.length - 1];

			statusWord = HexConverter.toHex(swBytes);

		} else {
			LogUtils.write(TAG, "");
			throw new InvalidDataException("Invalid data");
		}

	}

	public String getStatusWord() {
		return statusWord;
	}

	public byte[] getData() {
		return data;
	}

	public String getDataHex() {
		return dataHex;
	}

	public boolean isSuccess() {

		// The equality check is on the hex text produced by HexConverter, so it depends on the
		// case that converter uses.
		return "9000".equals(getStatusWord());

	}

	public ErrorCode getErrorCode() {

		return ErrorCode.getEnum(getStatusWord());

	}
}
