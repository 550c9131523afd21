/*
 * Exercises memory, display alerts, date and time, device information and system settings. Results
 * are checked against what the DeviceStandIn device stores, shows and reports. The settings test
 * round-trips an export: the hex string read back is written again and must restore the device.
 */
package com.SynoLor.PMSyncService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Memory, alerts, date and time, device information, system settings. */
public class SystemTest extends DeviceLink {

    @Test
    public void storedBarcodesCountFreeMemoryUploadAndReset() throws Exception {
        assertEquals(Result.Success, SendCommand.SysResetMemory());
        stand.store("A1");
        stand.store("B22");
        assertEquals(2, SendCommand.SysGetNumberOfStoredBarcodes());
        // The expected value subtracts 3 for "A1" and 4 for "B22" from 4096, one byte more than
        // each barcode's length.
        assertEquals(4096 - 3 - 4, SendCommand.SysGetFreeMemory());
        assertEquals(Result.Success, SendCommand.SysRequestAllScanData());
        // The upload arrives as what-2 messages in stored order and ends with <END> on what 15,
        // after which Protocol.BatchMode is 0.
        assertEquals("A1", text(2));
        assertEquals("B22", text(2));
        assertEquals("<END>", text(15));
        assertEquals(0, Protocol.BatchMode);
        assertEquals(Result.Success, SendCommand.SysSetResetMemory());
        assertEquals(0, SendCommand.SysGetNumberOfStoredBarcodes());
    }

    @Test
    public void alertsShowOnTheDisplay() {
        assertSet(SendCommand.SysSetBeepVolume(3), 0x62, 0x05, 3);
        assertEquals(Result.Success, SendCommand.SysSetAlertMessage(1, 2, "Hello", "안녕하세요"));
        assertArrayEquals(new String[] {"Hello", "안녕하세요"}, stand.display());
        // at most 13 bytes a line
        assertEquals(Result.Success, SendCommand.SysSetAlertCommand(1, 2, "ABCDEFGHIJKLMNOP", ""));
        // ABCDEFGHIJKLMNOP is 16 bytes; only the first 13 remain.
        assertArrayEquals(new String[] {"ABCDEFGHIJKLM", ""}, stand.display());
        // cut by display width: a double-byte character counts 16, a single byte 10, below 128,
        // and a 13th single byte still fits
        assertEquals(Result.Success, SendCommand.SysSetAlertMessageEx(1, 2, "Line one", "가나다라마바사아자",
                "ABCDEFGHIJKLMNOP", ""));
        // Seven Hangul characters take 7 × 16 = 112; an eighth would reach 128, which is not below
        // 128, so the line stops at 가나다라마바사.
        assertArrayEquals(new String[] {"Line one", "가나다라마바사", "ABCDEFGHIJKLM", ""}, stand.display());
    }

    @Test
    public void dateAndTime() {
        assertEquals(Result.Success, SendCommand.SysSetDateTime("20261215223000"));
        // The 14-digit string comes back from the device unchanged.
        assertEquals("20261215223000", stand.dateTime());
        assertEquals(Result.Success, SendCommand.SysSetDateTimeFirst("20261216080000"));
        assertEquals("20261216080000", stand.dateTime());
    }

    @Test
    public void deviceInformation() {
        assertEquals(stand.battery, SendCommand.SysGetBatteryStatus());
        assertEquals(stand.firmware, SendCommand.SysGetDeviceFWVersion());
        assertEquals(stand.firmware, SendCommand.SysGetDeviceFirstFWVersion());
        assertEquals(stand.serial, SendCommand.SysGetDeviceSerialNumber());
        // linkUp() sets scanner type 4 before every test.
        assertEquals(4, SendCommand.SysGetScannerType());
        assertEquals(stand.partNumber, SendCommand.SysGetPartNumber());
    }

    @Test
    public void systemSettingsAndFactoryReset() {
        assertSet(SendCommand.SysSetButtonLock(true), 0x64, 0x06, 1);
        assertSet(SendCommand.SysSetAutoEXIT(false), 0x64, 0x08, 0);
        assertSet(SendCommand.SysSetDisplayFormat(1), 0x64, 0x0A, 1);
        assertSet(SendCommand.SysSetLanguage(2), 0x64, 0x0F, 2);
        assertEquals(Result.Success, SendCommand.SysFactoryReset());
        // After a factory reset the device holds no value for 0x64 0x06.
        assertNull(stand.setting(0x64, 0x06));
    }

    @Test
    public void settingsExportedAsHexComeBackOnImport() {
        assertEquals(Result.Success, SendCommand.SysFactoryReset());
        assertSet(SendCommand.ScanSetLED(true), 0x1C, 0x02, 1);
        assertSet(SendCommand.ScanSetPrefixLabel("AB"), 0x1C, 0x0B, 'A', 'B');
        String exported = SendCommand.SysGetDeviceSettings();
        // Records of CMD PARA LEN DATA in lower-case hex: 1c 02 01 01 is the LED value 1, and 1c
        // 0b 02 41 42 is the prefix "AB".
        assertEquals("1c0201011c0b024142", exported);
        assertSet(SendCommand.ScanSetLED(false), 0x1C, 0x02, 0);
        assertEquals(Result.Success, SendCommand.SysSetDeviceSettings(exported));
        assertArrayEquals(new byte[] {1}, stand.setting(0x1C, 0x02));
        // The import restores the LED to 1, and a second export gives the same string.
        assertEquals(exported, SendCommand.SysGetDeviceSettings());
        // 254 bytes: the frame's length carries into HL
        String large = "1c0dfb" + "5a".repeat(251);
        assertEquals(Result.Success, SendCommand.SysSetDeviceSettings(large));
        assertEquals(large, SendCommand.SysGetDeviceSettings());
    }
}
