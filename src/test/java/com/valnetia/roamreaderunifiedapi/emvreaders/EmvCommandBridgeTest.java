/*
 * Sends hex commands through EmvCommandBridge to a LandiReader and checks the single outcome each
 * produces. send() builds a fresh bridge with a 3000 ms timeout, starts it with an Outcome
 * listener and waits up to five seconds on that listener's latch, which the first onSuccess or
 * onError opens; messages, warnings and progress are ignored. After each test the shared TLV
 * transport is closed so the next test opens it again.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landicorp.emv.comm.api.UsbManager_TLV;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EmvCommandBridgeTest {

	/** Records the one outcome of a command. */
	private static class Outcome implements CommandListener {
		/**
		 * Count 1: the first success or error releases the waiting test.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Written on the listener's thread and read by the test after the latch opens.
		 */
		volatile String result;
		volatile byte[] bytes;

		public void onSuccess(Command command, byte[] response) {
			finish("success " + command, response);
		}

		public void onError(Command command, ErrorCode errorCode, String response, byte[] responseBytes) {
			finish("error " + errorCode + " " + response, responseBytes);
		}

		public void onMessage(Command command, String message) {
		}

		public void onWarning(Command command, String warning) {
		}

		public void onProgress(Command command, ProgressMessage messageId, String message) {
		}

		private void finish(String result, byte[] bytes) {
			this.result = result;
			this.bytes = bytes;
			// Counted down only after both fields are set, so the test never reads a half-filled
			// outcome.
			done.countDown();
		}
	}

	private Outcome send(String command) throws InterruptedException {
		Outcome outcome = new Outcome();
		new EmvCommandBridge(command, 3000).startCommand(false,
				new LandiReader(RuntimeEnvironment.getApplication()), outcome);
		// Fails the test if no outcome comes within five seconds, longer than the bridge's 3000 ms
		// timeout.
		assertTrue(outcome.done.await(5, TimeUnit.SECONDS));
		return outcome;
	}

	@After
	public void closeReader() {
		UsbManager_TLV.getTlvInstance().closeDevice();
	}

	@Test
	public void rawCommandGivesTheParsedResponse() throws Exception {
		// The expected bytes 07A0000000031010 are the command's last eight bytes: its length byte
		// 07 and the seven bytes after it.
		Outcome outcome = send("00A4040007A0000000031010");

		assertEquals("success RawCommand", outcome.result);
		assertEquals("07A0000000031010", HexConverter.toHex(outcome.bytes));
	}

	@Test
	public void cardDataAsJsonWithGeneralErrorIsASuccess() throws Exception {
		// Differs from the next test only in the fourth byte, 07 against 08; that byte comes back
		// as the slot value and decides between success and CardReaderGeneralError.
		Outcome outcome = send("FF88090700");

		assertEquals("success RawCommand", outcome.result);
		assertEquals("{\"slot\":7}", new String(outcome.bytes, StandardCharsets.UTF_8));
	}

	@Test
	public void jsonWithGeneralErrorStaysAnErrorForOtherCommands() throws Exception {
		Outcome outcome = send("FF88090800");

		// The error text is status 6F00, and the JSON bytes are still passed on with the error.
		assertEquals("error CardReaderGeneralError 6F00", outcome.result);
		assertArrayEquals("{\"slot\":8}".getBytes(StandardCharsets.UTF_8), outcome.bytes);
	}

	@Test
	public void otherStatusWordIsAnErrorWithoutData() throws Exception {
		// A two-byte command: status 6700 is expected to map to UnknownError with no data bytes.
		Outcome outcome = send("FF88");

		assertEquals("error UnknownError 6700", outcome.result);
		assertEquals(null, outcome.bytes);
	}
}
