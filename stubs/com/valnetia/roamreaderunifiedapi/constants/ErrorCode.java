package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Stands in for the reader library's error codes. Each card status word maps to one code; a status
 * word not in the table is UnknownError. CommunicationError has no status word: the link failed.
 */
public enum ErrorCode {
	CardReaderGeneralError("6F00"),
	CommunicationError(null),
	UnknownError(null);

	private final String statusWord;

	ErrorCode(String statusWord) {
		this.statusWord = statusWord;
	}

	/**
	 * The status word is upper-case hex, as HexConverter writes it.
	 */
	public static ErrorCode getEnum(String statusWordHex) {
		for (ErrorCode code : values()) {
			if (code.statusWord != null && code.statusWord.equals(statusWordHex)) {
				return code;
			}
		}
		return UnknownError;
	}
}
