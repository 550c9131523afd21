/*
 * Checks what commands return when the link is down, when the device stays silent or answers
 * failure, and when ISO 15693 input is too short. Each case counts the frames the device received
 * before and after the call, which shows how often a command is sent.
 */
package com.SynoLor.PMSyncService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.concurrent.FutureTask;

/** The failure answers, and the error paths the commands rest on. */
public class FailureTest extends DeviceLink {

    @Test
    public void notConnectedSendsNothing() {
        // A fresh service never connects, so its state stays 0 and every call returns without
        // writing; linkUp() rebinds the shared link for the next test.
        SendCommand.SendCommandInit(new BluetoothChatService(), handler);
        assertEquals(Result.NotConnected, SendCommand.ScanSetInverse1D(1));
        assertEquals(Result.NotConnected, SendCommand.ScanSetPrefixLabel(null));
        assertEquals(Result.NotConnected, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.INVENTORY, null, null));
        assertNull(SendCommand.BTGetMACAddress());
        assertNull(SendCommand.NFCMifareClassicReadBlock(1));
        assertEquals(-1, SendCommand.SysGetBatteryStatus());
        assertEquals(-1, SendCommand.SysGetNumberOfStoredBarcodes());
    }

    @Test
    public void noAcknowledgementMeansOneRetryThenFailure() throws Exception {
        stand.setSilent(true);
        int from = stand.received().size();
        assertEquals(Result.Fail, SendCommand.ScanSetInverse1D(1));
        // Two frames per command: the first send and one resend.
        assertEquals(from + 2, stand.received().size());
        assertNull(SendCommand.BTGetMACAddress());
        assertEquals(from + 4, stand.received().size());
        assertEquals(-1, SendCommand.SysGetFreeMemory());
        assertEquals(from + 6, stand.received().size());
        // ScanSetLED says NotSend when its resend is not acknowledged either
        assertEquals(Result.NotSend, SendCommand.ScanSetLED(true));
        // Gives the resend time to arrive before counting.
        Thread.sleep(100);
        assertEquals(from + 8, stand.received().size());
        // an acknowledged resend is answered
        FutureTask<Result> led = new FutureTask<>(() -> SendCommand.ScanSetLED(false));
        new Thread(led).start();
        while (stand.received().size() == from + 8) {
            Thread.sleep(5);
        }
        Thread.sleep(100);
        stand.setSilent(false);
        assertEquals(Result.Success, led.get());
        assertEquals(from + 10, stand.received().size());
    }

    @Test
    public void failureAnswerIsRetriedOnceThenFailWithWhat7() throws Exception {
        stand.setFailing(true);
        int from = stand.received().size();
        assertEquals(Result.Fail, SendCommand.SysSetBeepVolume(4));
        assertEquals(from + 2, stand.received().size());
        // One what-7 message for each failure answer, two in all.
        message(7);
        message(7);
    }

    @Test
    public void iso15693InputTooShortIsRefusedUnsent() {
        int from = stand.received().size();
        // READ_BLOCKS needs more than the single byte given and WRITE_AFI gets none, so both are
        // refused before any frame is written.
        assertEquals(Result.Fail, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.READ_BLOCKS,
                new byte[] {1}, new byte[4]));
        assertEquals(Result.Fail, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.WRITE_AFI,
                new byte[0], null));
        assertEquals(from, stand.received().size());
    }
}
