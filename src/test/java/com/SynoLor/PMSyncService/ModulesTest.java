/*
 * Drives the Bluetooth, USB, NFC and GPS commands against the DeviceStandIn device. Setters are
 * checked for the stored CMD PARA value with assertSet, getters against the values stand exposes,
 * and command frames through sent(). Several tests chain calls, where a later call depends on
 * state that an earlier one left on the device.
 */
package com.SynoLor.PMSyncService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** The Bluetooth, USB, NFC and GPS modules. */
public class ModulesTest extends DeviceLink {

    @Test
    public void bluetoothModule() {
        // Getters are compared with the values the DeviceStandIn object exposes as fields.
        assertEquals(stand.mac, SendCommand.BTGetMACAddress());
        assertEquals(stand.btVersion, SendCommand.BTGetFWVersion());
        assertSet(SendCommand.BTSetConnectAlert(true), 0x20, 0x0E, 1);
        assertSet(SendCommand.BTSetDisconnectButton(false), 0x20, 0x10, 0);
        assertSet(SendCommand.BTSetPower(1), 0x22, 0x01, 1);
    }

    @Test
    public void usbMode() {
        assertSet(SendCommand.USBSetMode(2), 0x30, 0x01, 2);
    }

    @Test
    public void nfcModule() {
        assertSet(SendCommand.NFCSetPower(1), 0x40, 0x01, 1);
        assertSet(SendCommand.NFCEnableTagType(3), 0x40, 0x02, 3);
        assertEquals(stand.nfcVersion, SendCommand.NFCGetFWVersion());
        assertSet(SendCommand.NFCEnableAutoDetect(true), 0x40, 0x04, 1);
        byte[] info = SendCommand.NFCGetDetectInfo();
        // One byte comes before the UID, so everything is shifted by one: tagUid[7] sits at
        // info[8].
        assertEquals(1 + stand.tagUid.length, info.length);
        assertEquals(stand.tagUid[7], info[8]);
        assertEquals(Result.Success, SendCommand.NFCReadComplete());
        // NFCReadComplete carries no data after CMD PARA.
        assertArrayEquals(new byte[0], sent(0x41, 0x02));
    }

    @Test
    public void mifareClassicReadsAfterAuthentication() {
        byte[] key = {-1, -1, -1, -1, -1, -1};
        assertEquals(Result.Success, SendCommand.NFCMifareClassicSetKey(key));
        assertArrayEquals(key, sent(0x42, 0x01));
        assertEquals(Result.Success, SendCommand.NFCMifareClassicAuthenticateBlock(5, (byte) 0x60));
        // The key type goes before the block number in the frame.
        assertArrayEquals(new byte[] {0x60, 5}, sent(0x42, 0x02));
        byte[] block = SendCommand.NFCMifareClassicReadBlock(5);
        // The device's bytes run as block number × 16 + offset: block 5 holds 0x50 to 0x5F. Sector
        // 2, in the four-block sector layout, covers blocks 8 to 11, which gives 64 bytes from
        // 0x80 to 0xBF.
        assertEquals(16, block.length);
        assertEquals(0x50, block[0]);
        assertEquals(0x5F, block[15]);
        assertEquals(Result.Success, SendCommand.NFCMifareClassicAuthenticateSector(2, (byte) 0x61));
        byte[] sector = SendCommand.NFCMifareClassicReadSector(2);
        assertEquals(64, sector.length);
        assertEquals((byte) 0x80, sector[0]);
        assertEquals((byte) 0xBF, sector[63]);
    }

    @Test
    public void apduExchangeWithTypeAAndTypeB() throws Exception {
        byte[] read = SendCommand.NFCTypeADataExchange(new byte[] {0x00, (byte) 0xB0, 0x00, 0x00, 0x06});
        assertEquals("PMSYNC", new String(read, 0, 6, "US-ASCII"));
        // The last two bytes are the ISO 7816 status word after the six data bytes.
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(read, 6, 8));
        assertArrayEquals(new byte[] {0x6D, 0x00}, SendCommand.NFCTypeBDataExchange(new byte[] {0x00, 0x12, 0x00, 0x00}));
        assertArrayEquals(new byte[] {0x00, 0x12, 0x00, 0x00}, sent(0x44, 0x01));
    }

    @Test
    public void iso15693Commands() {
        byte[] result = new byte[8];
        assertEquals(Result.Success, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.WRITE_BLOCKS,
                new byte[] {3, 1, 1, 2, 3, 4}, null));
        assertEquals(Result.Success, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.READ_BLOCKS,
                new byte[] {2, 2}, result));
        // Blocks 2 and 3: block 2 keeps the device's bytes A8 to AB, and block 3 the four just
        // written.
        assertArrayEquals(new byte[] {(byte) 0xA8, (byte) 0xA9, (byte) 0xAA, (byte) 0xAB, 1, 2, 3, 4}, result);
        assertEquals(Result.Success, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.LOCK_BLOCK,
                new byte[] {3}, null));
        byte[] status = new byte[3];
        assertEquals(Result.Success, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.GET_MULTI_SEC_STATUS,
                new byte[] {2, 3}, status));
        // Status of blocks 2, 3 and 4: only block 3, locked above, reads 1.
        assertArrayEquals(new byte[] {0, 1, 0}, status);
        byte[] info = new byte[15];
        assertEquals(Result.Success, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.GET_SYS_INFO,
                null, info));
        // One byte comes before the UID in the system information answer.
        assertEquals(stand.tagUid[0], info[1]);
        assertEquals(Result.Success, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.INVENTORY,
                null, null));
        // a locked block is not written: the device answers failure
        assertEquals(Result.Fail, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.WRITE_BLOCKS,
                new byte[] {3, 1, 9, 9, 9, 9}, null));
    }

    @Test
    public void framesOver127BytesKeepTheirLength() {
        // 63 blocks: the write frame carries 254 data bytes, the long read answers 252 (HL 1),
        // the short one 160 (LL over 127)
        byte[] blocks = new byte[2 + 63 * 4];
        blocks[0] = 64;
        blocks[1] = 63;
        // Each data byte gets 0x40 + i % 64, so a misplaced byte shows in the comparison.
        for (int i = 2; i < blocks.length; i++) {
            blocks[i] = (byte) (0x40 + i % 64);
        }
        assertEquals(Result.Success, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.WRITE_BLOCKS, blocks, null));
        byte[] read = new byte[63 * 4];
        assertEquals(Result.Success, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.READ_BLOCKS,
                new byte[] {64, 63}, read));
        assertArrayEquals(Arrays.copyOfRange(blocks, 2, blocks.length), read);
        byte[] part = new byte[40 * 4];
        // The first 40 blocks, 160 bytes, must match the start of the long read.
        assertEquals(Result.Success, SendCommand.NFCISO15693SendCommand(Protocol.ISO15693Param.READ_BLOCKS,
                new byte[] {64, 40}, part));
        assertArrayEquals(Arrays.copyOf(read, part.length), part);
        // APDUs of 253 bytes
        assertArrayEquals(new byte[] {0x6D, 0x00}, SendCommand.NFCTypeADataExchange(new byte[253]));
        assertArrayEquals(new byte[] {0x6D, 0x00}, SendCommand.NFCTypeBDataExchange(new byte[253]));
    }

    @Test
    public void gpsOffAndBypassOffDropWhatIsLeftInTheReceiveBuffer() throws Exception {
        assertSet(SendCommand.GPSSetPower(1), 0x50, 0x01, 1);
        assertSet(SendCommand.GPSSetBypassData(true), 0x50, 0x03, 1);
        stand.sendRaw("$GPRMC,1".getBytes("US-ASCII"));
        assertEquals("$GPRMC,1", text(2));
        // a frame the device left unfinished would swallow the acknowledgement of the next command
        // (the reader takes it in once it has sent the notification ACK for the line above)
        stand.sendRaw(new byte[] {0x02, 0x30, 0x00, 0x4E});
        // The header announces 0x30 + 5 = 53 bytes but only 4 are sent, and the sleep lets the
        // reader take them in. The assertSet that follows still succeeds, which shows the leftover
        // was dropped before the acknowledgement came.
        Thread.sleep(500);
        assertSet(SendCommand.GPSSetBypassData(false), 0x50, 0x03, 0);
        stand.sendRaw(new byte[] {0x02, 0x30, 0x00, 0x4E});
        Thread.sleep(500);
        assertSet(SendCommand.GPSSetPower(0), 0x50, 0x01, 0);
        assertEquals(Result.Success, SendCommand.GPSReset());
        // GPSReset carries no data.
        assertArrayEquals(new byte[0], sent(0x50, 0x05));
    }
}
