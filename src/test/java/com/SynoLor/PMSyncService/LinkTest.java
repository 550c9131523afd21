/*
 * Runs one connection end to end on a second device with its own service. It covers init with
 * explicit flags, a command acknowledged and answered through the reader, and plain data and a
 * cut-short frame in the receive buffer. It then covers init with default flags, and stop.
 */
package com.SynoLor.PMSyncService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.SynoLor.PMSyncService.stubs.DeviceStandIn;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

/** Connect and set up the link. */
public class LinkTest extends DeviceLink {

    @Test
    public void connectsSetsUpAndHandsOnWhatTheDeviceSends() throws Exception {
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:14");
        DeviceStandIn otherStand = Shadow.extract(other);
        BluetoothChatService own = connect(other);

        // With true and false, mACKEnable ends true and Protocol.DateTime false; the two-argument
        // form below gives the reverse.
        SendCommand.SendCommandInit(own, handler, true, false);
        assertTrue(SendCommand.mACKEnable);
        assertFalse(Protocol.DateTime);
        // written, acknowledged (DLE ACK) and answered (R frame) through the reader
        assertEquals(Result.Success, SendCommand.ScanSetLED(true));
        assertArrayEquals(new byte[] {1}, otherStand.setting(0x1C, 0x02));
        // plain data goes to NotiASCII
        otherStand.sendRaw("$GPGGA".getBytes("US-ASCII"));
        assertEquals("$GPGGA", text(2));
        // a frame cut short waits for the rest; ClearBuff drops it, so the next frame stands alone
        otherStand.sendRaw(new byte[] {0x02, 0x20, 0x00, 0x4E, 0x01, 0x31});
        // The header announces 0x20 + 5 = 37 bytes but only 6 arrive, so the reader holds them;
        // the sleep lets it take them in before the clear.
        Thread.sleep(300);
        BluetoothChatService.ClearBuff();
        otherStand.scan("4006381333931");
        assertEquals("4006381333931", text(2));

        SendCommand.SendCommandInit(own, handler);
        assertFalse(SendCommand.mACKEnable);
        assertTrue(Protocol.DateTime);

        own.stop();
        assertEquals(0, own.getState());
        assertEquals(Result.NotConnected, SendCommand.ScanSetLED(true));
    }
}
