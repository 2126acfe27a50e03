package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Stands in for the reader library's command names: only the raw command is sent here.
 */
public enum Command {
	RawCommand
}
