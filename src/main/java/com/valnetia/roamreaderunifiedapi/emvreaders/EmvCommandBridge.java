/*
 * Runs one raw reader command through a CommandSession and relays its callbacks to a caller's
 * listener. The session is built once from the command data and read timeout. startCommand stores
 * the caller's listener and runs the session with a relay that forwards each callback unchanged,
 * with one exception. When the command is one of two fixed raw commands, a CardReaderGeneralError
 * whose bytes parse as JSON is delivered as onSuccess instead of onError.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses CommandSession to send commands to LandiEmv Reader
 *
 */
class EmvCommandBridge {

	/**
	 * Overwritten on each startCommand call; the relay reads this field when each callback fires.
	 */
	protected CommandListener listener;
	private final CommandSession sender;

	EmvCommandBridge(String data, int readTimeout) {

		sender = new CommandSession(Command.RawCommand, data, readTimeout);
	}


	/**
	 * Decodes the bytes with the platform default charset and tries a JSON object, then a JSON
	 * array. For example "[1,2]" fails as an object but parses as an array and returns true, while
	 * "abc" fails both and returns false. Null or empty input returns false without parsing.
	 */
	public boolean isJsonPayload(byte[] data) {

		if (null != data && data.length > 0) {
			String strData = null;
			try {
				strData = new String(data);
				new JSONObject(strData);
				return true;
			} catch (JSONException e) {
				try {
					new JSONArray(strData);
				} catch (JSONException e1) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	private boolean isErrorWithJson(ErrorCode code, byte[] data) {
		// All three conditions must hold, and the JSON check runs last, so bytes are parsed only
		// for the two fixed commands with this error code.
		return isRawCardCommand() && ErrorCode.CardReaderGeneralError == code && isJsonPayload(data);
	}

	private boolean isRawCardCommand() {
		// Compares the session's command string against two fixed command strings, ignoring case.
		return sender.getCommand().equalsIgnoreCase("FF88090700")
				|| sender.getCommand().equalsIgnoreCase("FF88090600");
	}

	void startCommand(boolean connectAudioReader, LandiReader reader, CommandListener listener) {

		this.listener = listener;

		sender.run(connectAudioReader, reader, new CommandListener() {
			@Override
			public void onSuccess(Command command, byte[] response) {
				EmvCommandBridge.this.listener.onSuccess(command, response);
			}

			@Override
			public void onError(Command command, ErrorCode errorCode, String response, byte[] responseBytes) {
				// A general reader error carrying a JSON payload is treated as a successful response
				if (isErrorWithJson(errorCode, responseBytes)) {
					EmvCommandBridge.this.listener.onSuccess(command, responseBytes);
				} else {
					// Any other error passes through with its code, text and bytes unchanged.
					EmvCommandBridge.this.listener.onError(command, errorCode, response, responseBytes);
				}
			}

			@Override
			public void onMessage(Command command, String message) {
				EmvCommandBridge.this.listener.onMessage(command, message);
			}

			@Override
			public void onWarning(Command command, String warning) {
				EmvCommandBridge.this.listener.onWarning(command, warning);
			}

			@Override
			public void onProgress(Command command, ProgressMessage messageId, String message) {
				EmvCommandBridge.this.listener.onProgress(command, messageId, message);
			}
		});
	}
}
