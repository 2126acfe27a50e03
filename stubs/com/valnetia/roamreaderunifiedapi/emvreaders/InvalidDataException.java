package com.valnetia.roamreaderunifiedapi.emvreaders;

/**
 * Stands in for the reader library's exception for a reader answer that cannot be parsed.
 */
class InvalidDataException extends Exception {

	InvalidDataException(String message) {
		super(message);
	}
}
