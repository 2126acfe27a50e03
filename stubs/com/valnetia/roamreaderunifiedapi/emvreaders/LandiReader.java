package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.content.Context;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.UsbManager_HID;
import com.landicorp.emv.comm.api.UsbManager_TLV;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the reader library's Landi EMV reader: a card reader reached over the USB TLV
 * transport, opened on first use.
 */
public class LandiReader {

	private final UsbManager_HID transport;

	public LandiReader(Context context) {
		transport = UsbManager_TLV.getInstance(context);
	}

	/**
	 * Sends one command; the answer and any link error arrive through callBack. Returns the
	 * transport's result: 0 when sent, negative when the reader could not be opened or written.
	 */
	int exchange(byte[] command, long timeout, CommunicationCallBack callBack) {
		if (!transport.isConnected()) {
			// The USB transport ignores the identifier: it opens the attached reader.
			int ret = transport.openDevice(null, callBack);
			if (ret != 0) {
				return ret;
			}
		}
		List<Byte> data = new ArrayList<>(command.length);
		for (byte b : command) {
			data.add(b);
		}
		return transport.exchangeData(data, timeout, callBack);
	}
}
