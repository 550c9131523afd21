/*
 * Has the device push notifications and plain data, then checks both what reaches the handler and
 * which acknowledgements the device gets back. acks() reads the device's received frames from a
 * start index, so each test counts only its own traffic.
 */
package com.SynoLor.PMSyncService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** What the device sends by itself, and its acknowledgement with ACK mode off and on. */
public class NotificationsTest extends DeviceLink {

    // the acknowledgements (A NID RC) the device received since `from`
    private static List<String> acks(int from) throws InterruptedException {
        // Gives the acknowledgements, which are sent after dispatch, time to reach the device.
        Thread.sleep(300);
        List<String> acks = new ArrayList<>();
        List<byte[]> bodies = stand.received();
        for (byte[] body : bodies.subList(from, bodies.size())) {
            if (body[0] == 0x41) {
                // Bytes print as signed ints, e.g. "6:0" for NID 6 with RC 0.
                acks.add(body[1] + ":" + body[2]);
            }
        }
        return acks;
    }

    @Test
    public void notificationsReachTheHandlerAndAreAcknowledged() throws Exception {
        int from = stand.received().size();
        stand.scan("4006381333931");
        Message barcode = message(2);
        assertEquals("4006381333931", new String((byte[]) barcode.obj, "US-ASCII"));
        // arg1 carries the barcode's length, 13 characters.
        assertEquals(13, barcode.arg1);
        stand.notify(0x02, stand.tagUid);
        assertArrayEquals(stand.tagUid, (byte[]) message(16).obj);
        stand.notify(0x03, "%B6011^".getBytes("US-ASCII"));
        assertEquals("%B6011^", text(15));
        stand.notify(0x05, new byte[0]);
        assertEquals(0, message(18).arg1);
        stand.notify(0x06, new byte[] {1});
        assertArrayEquals(new byte[] {1}, (byte[]) message(21).obj);
        stand.notify(0x04, new byte[0]);
        assertEquals("<END>", text(15));
        stand.sendRaw("HELLO".getBytes("US-ASCII"));
        assertEquals("HELLO", text(2));
        // a notification too short to hold its NID: what 10, and no acknowledgement
        stand.sendRaw(new byte[] {0x02, 0x01, 0x00, 0x4E, 0x03, 0x4E});
        message(10);
        // ACK mode off: each notification but the batch end is acknowledged with RC 0, plain
        // data with the NID before it
        assertEquals(List.of("1:0", "2:0", "3:0", "5:0", "6:0", "6:0"), acks(from));
    }

    @Test
    public void ackModeOnLeavesTheAcknowledgementToTheApp() throws Exception {
        SendCommand.SendCommandInit(link, handler, true, true);
        int from = stand.received().size();
        stand.scan("123");
        message(2);
        stand.notify(0x02, stand.tagUid);
        message(16);
        // Nothing is acknowledged until the app calls the three methods below, and each adds one
        // acknowledgement in call order.
        assertEquals(List.of(), acks(from));
        SendCommand.BarcodeAKCMessage((byte) 0);
        SendCommand.NFCAKCMessage((byte) 1);
        SendCommand.NotificationACK();
        // NotificationACK gives 2:0 here, after the tag notification.
        assertEquals(List.of("1:0", "2:1", "2:0"), acks(from));
    }
}
