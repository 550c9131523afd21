/*
 * Walks through the calls an app makes. It connects a BluetoothChatService to a device whose
 * behaviour comes from the DeviceStandIn shadow, waits for the link, and then binds SendCommand to
 * that link and to a handler on its own looper. It then sends three commands and prints their
 * results. The order matters: SendCommand needs the connected link, and a barcode pushed from the
 * device reaches the handler only after SendCommandInit.
 */
package com.SynoLor.PMSyncService.example;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.SynoLor.PMSyncService.BluetoothChatService;
import com.SynoLor.PMSyncService.SendCommand;
import com.SynoLor.PMSyncService.stubs.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's part: connect, SendCommandInit, a few commands, and a scanned barcode at the handler.
 * Robolectric runs it; the device is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:13");
        BluetoothChatService link = new BluetoothChatService();
        link.connect(device);
        // Polls every 10 ms for at most 500 rounds, about 5 s, until state 3 (connected); it goes
        // on even if the link never comes up.
        for (int i = 0; i < 500 && link.getState() != 3; i++) {
            Thread.sleep(10);
        }

        HandlerThread appThread = new HandlerThread("app");
        appThread.start();
        CountDownLatch scanned = new CountDownLatch(1);
        Handler handler = new Handler(appThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    System.out.println("handler, what 2 (barcode): " + new String((byte[]) msg.obj, 0, msg.arg1));
                    scanned.countDown();
                }
            }
        };
        SendCommand.SendCommandInit(link, handler);

        System.out.println("ScanSetLED(true): " + SendCommand.ScanSetLED(true));
        System.out.println("SysGetDeviceFWVersion(): " + SendCommand.SysGetDeviceFWVersion());
        System.out.println("SysSetAlertMessage(1, 2, \"Hello\", \"PM3\"): "
                + SendCommand.SysSetAlertMessage(1, 2, "Hello", "PM3"));

        DeviceStandIn stand = Shadow.extract(device);
        stand.scan("4006381333931");
        // Returns after 5 s even when no barcode came; the result is not checked.
        scanned.await(5, TimeUnit.SECONDS);

        link.stop();
        appThread.quitSafely();
    }
}
