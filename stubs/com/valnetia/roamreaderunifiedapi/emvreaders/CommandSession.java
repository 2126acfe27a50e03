package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

/**
 * Stands in for the reader library's command session: sends one hex command to a LandiReader and
 * reports the reader's answer, parsed as an EmvResponse, to a CommandListener.
 */
class CommandSession {

	private final Command command;
	private final String data;
	private final int readTimeout;

	CommandSession(Command command, String data, int readTimeout) {
		this.command = command;
		this.data = data;
		this.readTimeout = readTimeout;
	}

	String getCommand() {
		return data;
	}

	/**
	 * connectAudioReader chooses the audio-jack link, which this USB reader does not have: the
	 * command goes over USB either way. A status word other than 9000 is an error carrying the
	 * status word and the data before it.
	 */
	void run(boolean connectAudioReader, LandiReader reader, final CommandListener listener) {
		int ret = reader.exchange(HexConverter.toBytes(data), readTimeout, new CommunicationCallBack() {
			@Override
			public void onSendOK() {
				listener.onMessage(command, "Command sent");
			}

			@Override
			public void onReceive(byte[] answer) {
				EmvResponse response;
				try {
					response = new EmvResponse(answer);
				} catch (InvalidDataException e) {
					listener.onError(command, ErrorCode.CommunicationError, e.getMessage(), answer);
					return;
				}
				if (response.isSuccess()) {
					listener.onSuccess(command, response.getData());
				} else {
					listener.onError(command, response.getErrorCode(), response.getStatusWord(), response.getData());
				}
			}

			@Override
			public void onError(int code, String message) {
				listener.onError(command, ErrorCode.CommunicationError, message, null);
			}

			@Override
			public void onProgress(byte[] progress) {
				listener.onProgress(command, ProgressMessage.ReaderBusy, HexConverter.toHex(progress));
			}
		});
		if (ret < 0) {
			listener.onError(command, ErrorCode.CommunicationError, "Reader not reachable: " + ret, null);
		}
	}
}
