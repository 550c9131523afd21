/*
 * Checks the scanner commands: each setter must leave the expected CMD PARA value on the device,
 * and the soft trigger must go out with no data. Symbology commands must first ask the scanner
 * type and use it to pick the parameter or command, sending nothing more for an unknown type.
 */
package com.SynoLor.PMSyncService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The scanner engine. */
public class ScannerTest extends DeviceLink {

    @Test
    public void engineSettingsReachTheDevice() {
        assertSet(SendCommand.ScanSetLED(true), 0x1C, 0x02, 1);
        assertSet(SendCommand.SysSetScanSuccessVibration(30), 0x1C, 0x03, 30);
        // Two method names reach the same 0x1C 0x03 setting, and likewise 0x1C 0x12 below; the
        // device holds the later value.
        assertSet(SendCommand.SysSetVibratorSuccess(31), 0x1C, 0x03, 31);
        assertSet(SendCommand.SysSetScanFailVibration(40), 0x1C, 0x12, 40);
        assertSet(SendCommand.SysSetVibratorFail(41), 0x1C, 0x12, 41);
        assertSet(SendCommand.ScanSetTriggerTimeout(5), 0x1C, 0x04, 5);
        assertSet(SendCommand.ScanEnableAutoScan(true), 0x1C, 0x05, 1);
        assertSet(SendCommand.ScanSetAutoScanTimeInterval(7), 0x1C, 0x06, 7);
        assertSet(SendCommand.ScanSetPowerSaveMode(2), 0x1C, 0x07, 2);
        assertSet(SendCommand.ScanSetPowerSaveTimeout(60), 0x1C, 0x08, 60);
        assertSet(SendCommand.ScanSetTerminator(3), 0x1C, 0x09, 3);
        assertSet(SendCommand.ScanSetTransmitBarcodeID(true), 0x1C, 0x0A, 1);
        assertSet(SendCommand.ScanSetLinearSecurityLevel(2), 0x1C, 0x0D, 2);
        assertSet(SendCommand.ScanSetInverse1D(1), 0x1C, 0x0E, 1);
        // the device's 0x0F is "scanner enabled": locking sends 0, enabling 1
        assertSet(SendCommand.ScanSetLock(true), 0x1C, 0x0F, 0);
        assertSet(SendCommand.ScanSetEnableScanner(true), 0x1C, 0x0F, 1);
        assertSet(SendCommand.ScanSetRedundancyLevel(3), 0x1C, 0x10, 3);
        assertSet(SendCommand.ScanSetSecurityLevel(1), 0x1C, 0x11, 1);
        assertSet(SendCommand.ScanSetPickListMode(true), 0x1C, 0x13, 1);
        assertSet(SendCommand.ScanSetScanAngle(2), 0x1C, 0x14, 2);
        assertSet(SendCommand.ScanSetAdaptiveScanning(false), 0x1C, 0x15, 0);
    }

    @Test
    public void prefixAndSuffixLabelsAreSetAndCleared() {
        // The label goes out as its characters, one byte each.
        assertSet(SendCommand.ScanSetPrefixLabel("AB"), 0x1C, 0x0B, 'A', 'B');
        assertSet(SendCommand.ScanSetSuffixLabel("\r\n"), 0x1C, 0x0C, '\r', '\n');
        // null or empty clears: a single 0x00
        assertSet(SendCommand.ScanSetPrefixLabel(null), 0x1C, 0x0B, 0);
        assertSet(SendCommand.ScanSetSuffixLabel(""), 0x1C, 0x0C, 0);
    }

    @Test
    public void scanModeAndSoftTrigger() {
        assertEquals(Result.Success, SendCommand.ScanSetTrigger());
        // The soft trigger sends an empty data part.
        assertArrayEquals(new byte[0], sent(0x1E, 0x05));
        assertSet(SendCommand.ScanSetWedgeStore(1), 0x1E, 0x01, 1);
        assertSet(SendCommand.ScanSetDataFormat(2), 0x1E, 0x02, 2);
        assertSet(SendCommand.ScanSetHandshake(true), 0x1E, 0x03, 1);
        assertSet(SendCommand.ScanSetCheckDuplicate(true), 0x1E, 0x04, 1);
    }

    @Test
    public void symbologiesGoToTheScannerTypeAsked() {
        // Type 2 here; linkUp() sets 4 again for the next test.
        stand.setScannerType(2);
        int asked = stand.received().size();
        // the scanner type, asked first, picks the parameter; the mask goes most significant byte first
        assertSet(SendCommand.ScanEnableSymbologies(Protocol.CODE128 | Protocol.EAN13 | Protocol.UPCE1),
                0x10, 0x02, 0x40, 0x00, 0x02, 0x20);
        // The first frame after the count is the type request, so the type is asked before the
        // mask is sent.
        assertArrayEquals(new byte[] {0x51, 0x64, 0x0E}, stand.received().get(asked));
        assertSet(SendCommand.SE4710EnableSymbologies(Protocol.CODE39, Protocol.QRCODE | Protocol.PDF417),
                0x10, 0x04, 0, 0, 0, 0x40, 0, 0, 0x88, 0x00);
        // options go to the command of the scanner type: 0x14 for type 2
        assertSet(SendCommand.ScanSetSymbologyOptions(7, new byte[] {1, 5}), 0x14, 0x07, 1, 5);

        // a type the library does not know: nothing is sent
        stand.setScannerType(9);
        int before = stand.received().size();
        assertEquals(Result.Fail, SendCommand.ScanEnableSymbologies(Protocol.CODE128));
        // The unknown type is recorded as -1.
        assertEquals(-1, Protocol.ScannerType);
        // Asks the type again instead of reusing the stored -1, which makes the two requests
        // counted below.
        assertEquals(Result.Fail, SendCommand.ScanSetSymbologyOptions(7, new byte[] {1}));
        assertEquals(before + 2, stand.received().size());   // the two type requests alone
    }
}
