package com.landicorp.usb.manager;

import android.content.Context;

import com.landicorp.usb.parser.ParserThread;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the Landi USB library and the one card reader attached to it: each data frame
 * written is answered by the reader, from the reader's own thread, through the UsbCallback.
 */
public class UsbManagerAPI {

    private static final byte TYPE_DATA = 17;
    private static final String READER_NAME = "LandiReader-USB";
    private static UsbManagerAPI instance = null;

    private UsbCallback callback = null;
    private ExecutorService reader = null;

    private UsbManagerAPI() {
    }

    public static synchronized UsbManagerAPI getInstance(Context context) {
        if (instance == null) {
            instance = new UsbManagerAPI();
        }
        return instance;
    }

    /**
     * The attached readers, name to description.
     */
    public Map<String, String> StartDiscovery() {
        return Collections.singletonMap(READER_NAME, "USB");
    }

    /**
     * The reader answers frames only, so the parser mode changes nothing here.
     */
    public synchronized int openDevice(UsbCallback cb, ParserThread.UsbMode mode) {
        callback = cb;
        if (reader == null) {
            reader = Executors.newSingleThreadExecutor();
        }
        return 0;
    }

    public int writeDevice_hid(byte[] data, int timeout) {
        return writeDevice(TYPE_DATA, data.length, data, timeout);
    }

    /**
     * Returns the number of bytes written. A data frame (17) is answered later; a cancel (22) has
     * no answer.
     */
    public synchronized int writeDevice(byte type, int length, byte[] data, int timeout) {
        if (type == TYPE_DATA) {
            final UsbCallback cb = callback;
            final byte[] command = Arrays.copyOf(data, length);
            reader.execute(() -> {
                byte[] answer = answer(command);
                cb.onReceive(TYPE_DATA, answer.length, answer);
            });
        }
        return length;
    }

    public synchronized void closeDevice() {
        reader.shutdown();
        reader = null;
        callback = null;
    }

    /**
     * Pulls the reader out: the USB layer reports -10 from the reader's thread.
     */
    public synchronized void unplug() {
        final UsbCallback cb = callback;
        reader.execute(() -> cb.onError(-10));
    }

    /**
     * The reader's answer, status word last: a command shorter than its CLA INS P1 P2 header gets
     * 6700 (wrong length); the card data reads FF 88 09 P2 return the card data of slot P2 as JSON
     * with the general-error status word 6F00; any other command is acknowledged with its body
     * (the bytes after the header) and 9000.
     */
    private static byte[] answer(byte[] command) {
        byte[] body;
        int statusWord;
        if (command.length < 4) {
            body = new byte[0];
            statusWord = 0x6700;
        } else if (command[0] == (byte) 0xFF && command[1] == (byte) 0x88 && command[2] == 0x09) {
            body = ("{\"slot\":" + (command[3] & 0xFF) + "}").getBytes(StandardCharsets.UTF_8);
            statusWord = 0x6F00;
        } else {
            body = Arrays.copyOfRange(command, 4, command.length);
            statusWord = 0x9000;
        }
        byte[] answer = Arrays.copyOf(body, body.length + 2);
        answer[body.length] = (byte) (statusWord >> 8);
        answer[body.length + 1] = (byte) statusWord;
        return answer;
    }
}
