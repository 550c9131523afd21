/*
 * Base for the test classes. Before each test it reuses the static connected link or reconnects
 * it, resets the DeviceStandIn behaviour and starts a fresh handler thread. It also rebinds
 * SendCommand to the shared link, so a test that rebinds SendCommand elsewhere does not leak into
 * the next. Handler messages are copied into a queue that message() and text() read. sent() and
 * assertSet() inspect what the device received and what it holds.
 */
package com.SynoLor.PMSyncService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.SynoLor.PMSyncService.stubs.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What every test class shares: one BluetoothChatService connected to the device stand-in, and
 * SendCommandInit done with a handler whose messages the tests read, as an app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceLink {

    /**
     * Static so that the connection carries over from one test to the next; linkUp() reconnects
     * only when it is gone.
     */
    static BluetoothDevice device;
    static DeviceStandIn stand;
    static BluetoothChatService link;

    final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private HandlerThread appThread;
    Handler handler;

    static BluetoothChatService connect(BluetoothDevice target) throws InterruptedException {
        BluetoothChatService service = new BluetoothChatService();
        service.connect(target);
        // Waits up to 500 × 10 ms, about 5 s, then fails the test unless the state is 3.
        for (int i = 0; i < 500 && service.getState() != 3; i++) {
            Thread.sleep(10);
        }
        assertEquals(3, service.getState());
        return service;
    }

    @Before
    public void linkUp() throws InterruptedException {
        if (link == null || link.getState() != 3) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:13");
            stand = Shadow.extract(device);
            link = connect(device);
        }
        stand.setSilent(false);
        stand.setFailing(false);
        stand.setScannerType(4);
        // an acknowledgement to a frame resent after a missing or failed answer is not waited
        // for, so it stays set; each test starts from a quiet link
        Protocol.CheckDLEACK = false;
        appThread = new HandlerThread("app");
        appThread.start();
        handler = new Handler(appThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles msg once handleMessage returns, so a copy is queued.
                messages.add(Message.obtain(msg));
            }
        };
        SendCommand.SendCommandInit(link, handler);
    }

    @After
    public void appDown() {
        // quitSafely lets messages already queued be handled before the thread ends.
        appThread.quitSafely();
    }

    /** The next handler message with this what, within 5 s. */
    Message message(int what) throws InterruptedException {
        // Messages with another what are taken off the queue and dropped while searching. Once the
        // 5 s are used up, poll gets a timeout of zero or less, returns null and ends the loop.
        long end = System.currentTimeMillis() + 5000;
        Message msg;
        while ((msg = messages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (msg.what == what) {
                return msg;
            }
        }
        throw new AssertionError("no message " + what);
    }

    /** The bytes of the next handler message with this what, as ASCII text. */
    String text(int what) throws InterruptedException {
        return new String((byte[]) message(what).obj, StandardCharsets.US_ASCII);
    }

    /** The data of the last command frame CMD PARA that the stand-in received. */
    static byte[] sent(int cmd, int para) {
        // Searched newest first, so a repeated command gives its latest data; null when no such
        // frame arrived.
        List<byte[]> bodies = stand.received();
        for (int i = bodies.size() - 1; i >= 0; i--) {
            byte[] body = bodies.get(i);
            if (body[0] == 0x51 && body[1] == (byte) cmd && body[2] == (byte) para) {
                return Arrays.copyOfRange(body, 3, body.length);
            }
        }
        return null;
    }

    /** The call answered Success and the device now holds CMD PARA = data. */
    static void assertSet(Result result, int cmd, int para, int... data) {
        assertEquals(Result.Success, result);
        byte[] held = stand.setting(cmd, para);
        assertNotNull(held);
        byte[] expected = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Ints are narrowed to bytes, so callers may pass chars such as 'A' or values above
            // 127.
            expected[i] = (byte) data[i];
        }
        assertArrayEquals(expected, held);
    }
}
