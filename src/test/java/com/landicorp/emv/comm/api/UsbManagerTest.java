/*
 * Drives the HID and TLV USB transports through open, exchange, unplug, cancel and close under
 * Robolectric. Every callback becomes one line of text in a single queue, so the tests assert on
 * what arrived and in which order. next() waits up to five seconds for a line, and the @After hook
 * closes whichever transport the test picked, so each test must assign transport before anything
 * can fail. The two exchange tests share one helper that opens, sends SELECT, checks the reply and
 * closes.
 */
package com.landicorp.emv.comm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.landicorp.usb.manager.UsbManagerAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsbManagerTest {

    /** Collects every callback as text, in arrival order. */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * One callback object serves every call in a test, so all reports land in the same queue.
     */
    private final CommunicationCallBack callBack = new CommunicationCallBack() {
        public void onSendOK() {
            events.add("sent");
        }

        public void onReceive(byte[] data) {
            // Arrays.toString prints signed bytes, so 0x90 shows as -112 and 0x3F as 63.
            events.add("receive " + Arrays.toString(data));
        }

        public void onError(int code, String message) {
            events.add("error " + code + " " + message);
        }

        public void onProgress(byte[] data) {
            events.add("progress " + Arrays.toString(data));
        }
    };

    /** SELECT with a 2-byte body: the reader acknowledges the body with 90 00. */
    private static final List<Byte> SELECT = Arrays.asList((byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00,
            (byte) 0x01, (byte) 0x3F);

    /**
     * Set by each test; close() dereferences it.
     */
    private UsbManager_HID transport;

    @After
    public void close() {
        // In the two exchange tests this is a second closeDevice call, after the one inside the
        // shared helper.
        transport.closeDevice();
    }

    private String next() throws InterruptedException {
        // Returns null on timeout rather than throwing, so a missing callback shows up as a failed
        // comparison with null.
        return events.poll(5, TimeUnit.SECONDS);
    }

    private void exchangeGetsTheReadersAnswer() throws InterruptedException {
        // 0 is the success result expected from both openDevice and exchangeData.
        assertEquals(0, transport.openDevice("usb", callBack));
        assertTrue(transport.isConnected());

        assertEquals(0, transport.exchangeData(SELECT, 3000, callBack));

        // remove() searches the whole queue without waiting, so the send acknowledgement must
        // already be queued when exchangeData returns, in any order relative to the reply.
        assertTrue(events.remove("sent"));
        // Expected bytes 01 3F 90 00: the command's last two bytes followed by status 90 00.
        assertEquals("receive [1, 63, -112, 0]", next());
        transport.closeDevice();
        assertFalse(transport.isConnected());
    }

    @Test
    public void hidOpensExchangesAndCloses() throws Exception {
        transport = UsbManager_HID.getInstance(RuntimeEnvironment.getApplication());

        exchangeGetsTheReadersAnswer();
        assertEquals(DeviceCommunicationChannel.USB_HID, transport.getDeviceCommunicationChannel());
    }

    @Test
    public void tlvOpensExchangesAndCloses() throws Exception {
        transport = UsbManager_TLV.getInstance(RuntimeEnvironment.getApplication());

        // assertSame on the class rules out the factory handing back any other type, including a
        // subclass.
        assertSame(UsbManager_TLV.class, transport.getClass());
        exchangeGetsTheReadersAnswer();
        assertEquals(DeviceCommunicationChannel.USB_TLV, transport.getDeviceCommunicationChannel());
    }

    @Test
    public void unplugIsReportedAndClosesTheDevice() throws Exception {
        transport = UsbManager_TLV.getInstance(RuntimeEnvironment.getApplication());
        transport.openDevice("usb", callBack);

        // The unplug comes from the USB API singleton rather than the transport, so the test
        // checks that the transport hears of it.
        UsbManagerAPI.getInstance(RuntimeEnvironment.getApplication()).unplug();

        // Error -10 with this text is the unplug report; afterwards the transport must be closed
        // and exchangeData must return -1.
        assertEquals("error -10 usb device unpluged", next());
        assertFalse(transport.isConnected());
        assertEquals(-1, transport.exchangeData(SELECT, 3000, callBack));
    }

    @Test
    public void openRefusesAModeOtherThanDuplex() {
        transport = UsbManager_HID.getInstance(RuntimeEnvironment.getApplication());

        // -5 for half duplex, and the device must stay closed.
        assertEquals(-5, transport.openDevice("usb", callBack, CommunicationMode.MODE_HALF_DUPLEX));
        assertFalse(transport.isConnected());
    }

    @Test
    public void exchangeWithoutCallBackIsRefused() {
        transport = UsbManager_TLV.getInstance(RuntimeEnvironment.getApplication());
        // Opened without a callback, so the exchange below has nowhere to report and is expected
        // to return -2 with nothing queued.
        transport.openDevice("usb");

        assertEquals(-2, transport.exchangeData(SELECT, 3000));
        assertTrue(events.isEmpty());
    }

    @Test
    public void cancelIsReportedThroughOnError() throws Exception {
        transport = UsbManager_TLV.getInstance(RuntimeEnvironment.getApplication());
        transport.openDevice("usb", callBack);

        assertEquals(0, transport.cancelExchange());
        // A successful cancel still arrives through onError, with code 12.
        assertEquals("error 12 Cancel success.", next());
    }

    @Test
    public void cancelWithoutCallBackSucceeds() {
        transport = UsbManager_HID.getInstance(RuntimeEnvironment.getApplication());
        transport.openDevice("usb");

        // Without a registered callback, cancel still returns 0.
        assertEquals(0, transport.cancelExchange());
    }
}
