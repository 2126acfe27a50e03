package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

/**
 * Stands in for the reader library's command listener: the outcome of one command.
 */
interface CommandListener {

	void onSuccess(Command command, byte[] response);

	void onError(Command command, ErrorCode errorCode, String response, byte[] responseBytes);

	void onMessage(Command command, String message);

	void onWarning(Command command, String warning);

	void onProgress(Command command, ProgressMessage messageId, String message);
}
