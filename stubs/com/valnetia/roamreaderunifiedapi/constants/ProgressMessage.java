package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Stands in for the reader library's progress messages: the reader only reports that it is busy.
 */
public enum ProgressMessage {
	ReaderBusy
}
