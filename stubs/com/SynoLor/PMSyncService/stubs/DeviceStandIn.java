/*
 * A plain stand-in for the handheld barcode / NFC / GPS device, for the tests and the README example
 * only: the device is hardware and is not rebuilt here. It is a Robolectric shadow of BluetoothDevice
 * (listed under shadows= in robolectric.properties): each RFCOMM socket it hands out is Robolectric's
 * own, and this class plays the device on that socket's other ends, from what it is sent, in the
 * wire format that README describes: it skips 0x00 filler, acknowledges a good frame with DLE ACK and
 * answers R CMD PARA RC data; it keeps what the setters send and answers the getters from its own
 * small state; it sends notifications when told to, and records every frame it receives, the app's
 * acknowledgements among them. setSilent and setFailing make it stay silent or answer RC 1.
 */
package com.SynoLor.PMSyncService.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

@Implements(BluetoothDevice.class)
public class DeviceStandIn extends ShadowBluetoothDevice {

    public final String mac = "00:1A:7D:DA:71:13";
    public final String btVersion = "BT 2.1.0";
    public final String nfcVersion = "NFC 1.3";
    public final String firmware = "PM-3 V1.07";
    public final String serial = "PM3A0012345";
    public final String partNumber = "PM3-2D-NFC-GPS";
    public final int battery = 87;
    public final byte[] tagUid = {(byte) 0xE0, 0x04, 0x01, 0x50, 0x12, 0x34, 0x56, 0x78};

    private static final int MEMORY = 4096;     // bytes of barcode memory
    private static final Charset MS949 = Charset.forName("MS949");

    private volatile boolean silent;
    private volatile boolean failing;
    private volatile int scannerType = 4;
    private final List<byte[]> received = new ArrayList<>();
    private final Map<Integer, byte[]> settings = new TreeMap<>();   // (CMD << 8 | PARA) -> data
    private final List<String> stored = new ArrayList<>();
    private volatile LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<>();   // of the newest link
    private String[] display = new String[0];
    private String dateTime;

    // NFC: a MIFARE Classic 1K memory behind one key, an ISO 15693 tag, and a card file for APDUs
    private final byte[] mifare = new byte[64 * 16];
    /**
     * Only this one key is accepted, for every sector. The constructor also fills each sector's
     * fourth block with counter bytes like any other block. On a real MIFARE Classic 1K that block
     * is the sector trailer, holding the keys and access bits, and key A reads back as zeros.
     */
    private final byte[] mifareKey = {-1, -1, -1, -1, -1, -1};
    private byte[] readerKey = new byte[0];
    private int authenticated = -1;
    private final byte[] vicinity = new byte[128 * 4];
    private final boolean[] locked = new boolean[128];
    private byte afi;
    private byte dsfid;
    private final byte[] cardFile = ascii("PMSYNC CARD FILE 0001");

    public DeviceStandIn() {
        for (int i = 0; i < mifare.length; i++) {
            mifare[i] = (byte) i;                  // block b holds b * 16 .. b * 16 + 15
        }
        for (int i = 0; i < vicinity.length; i++) {
            vicinity[i] = (byte) (0xA0 + i);
        }
    }

    /**
     * The uuid argument is ignored: any UUID gets a socket that this object answers, whereas on
     * Android the UUID chooses, by SDP lookup, which service on the remote device the socket
     * connects to. Each call also starts its own device thread and points outbox at the new
     * socket's queue, so notify, scan and sendRaw reach only the newest socket.
     */
    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket ends = Shadow.extract(socket);
        LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        outbox = queue;
        Thread device = new Thread(() -> play(socket, ends.getOutputStreamSink(), ends.getInputStreamFeeder(), queue),
                "DeviceStandIn");
        device.setDaemon(true);
        device.start();
        return socket;
    }

    // ---- what a test or the example tells the device ----

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public void setScannerType(int type) {
        scannerType = type;
    }

    /** A barcode scanned out of range: kept in the device's memory. */
    public synchronized void store(String barcode) {
        stored.add(barcode);
    }

    /** A barcode scanned while connected: sent as notification 0x01. */
    public void scan(String barcode) {
        notify(0x01, ascii(barcode));
    }

    /** Sends notification N NID data. */
    public void notify(int nid, byte[] data) {
        outbox.add(frame(0x4E, new byte[] {(byte) nid}, data));
    }

    /** Sends bytes as they are: plain ASCII data, or a broken frame. */
    public void sendRaw(byte[] bytes) {
        outbox.add(bytes.clone());
    }

    /** The bodies of the good frames received so far, in order. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** The data last sent with CMD PARA, or null. */
    public synchronized byte[] setting(int cmd, int para) {
        return settings.get(cmd << 8 | para);
    }

    public synchronized String[] display() {
        return display.clone();
    }

    public synchronized String dateTime() {
        return dateTime;
    }

    // ---- the device ----

    private void play(BluetoothSocket socket, InputStream fromApp, OutputStream toApp, LinkedBlockingQueue<byte[]> queue) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        try {
            while (!socket.isConnected()) {
                Thread.sleep(2);
            }
            while (socket.isConnected()) {
                byte[] out = queue.poll();
                if (out != null) {
                    toApp.write(out);
                    toApp.flush();
                } else if (fromApp.available() > 0) {
                    pending.write(chunk, 0, fromApp.read(chunk));
                    byte[] rest = take(pending.toByteArray(), queue);
                    pending.reset();
                    pending.write(rest);
                } else {
                    Thread.sleep(2);
                }
            }
            toApp.close();
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
    }

    // handles every whole frame at the front of the bytes, and gives back what is left
    private byte[] take(byte[] in, LinkedBlockingQueue<byte[]> queue) {
        int at = 0;
        while (at < in.length) {
            if (in[at] != 0x02) {            // filler, or noise before a frame
                at++;
                continue;
            }
            if (in.length - at < 3) {
                break;
            }
            int len = (in[at + 1] & 0xFF) + (in[at + 2] & 0xFF) * 256 + 5;
            if (in.length - at < len) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(in, at, at + len);
            if (frame[len - 2] == 0x03 && lrc(frame) == frame[len - 1]) {
                handle(Arrays.copyOfRange(frame, 3, len - 2), queue);
                at += len;
            } else {
                at++;                       // not a frame: look for the next STX
            }
        }
        return Arrays.copyOfRange(in, at, in.length);
    }

    private void handle(byte[] body, LinkedBlockingQueue<byte[]> queue) {
        synchronized (this) {
            received.add(body);
        }
        if (silent || body[0] != 0x51 || body.length < 3) {
            return;                         // an acknowledgement from the app needs no answer
        }
        queue.add(new byte[] {0x10, 0x06});
        int cmd = body[1] & 0xFF;
        int para = body[2] & 0xFF;
        byte[] data = Arrays.copyOfRange(body, 3, body.length);
        byte[] answer;
        try {
            answer = failing ? null : answer(cmd, para, data);
        } catch (RuntimeException e) {
            answer = null;                  // data too short or out of range
        }
        queue.add(frame(0x52, new byte[] {(byte) cmd, (byte) para, (byte) (answer == null ? 1 : 0)},
                answer == null ? new byte[0] : answer));
        if (answer != null && cmd == 0x6C && para == 0x03) {
            synchronized (this) {
                for (String barcode : stored) {
                    queue.add(frame(0x4E, new byte[] {0x01}, ascii(barcode)));
                }
            }
            queue.add(frame(0x4E, new byte[] {0x04}, new byte[0]));
        }
    }

    // the data of the answer to CMD PARA data, or null to answer failure
    private synchronized byte[] answer(int cmd, int para, byte[] data) {
        switch (cmd << 8 | para) {
            case 0x200B: return ascii(mac);
            case 0x200C: return ascii(btVersion);
            case 0x4003: return ascii(nfcVersion);
            case 0x6404: return ascii(firmware);
            case 0x6405: return ascii(serial);
            case 0x6A04: return ascii(partNumber);
            case 0x6403: return new byte[] {(byte) battery};
            case 0x640E: return new byte[] {(byte) scannerType};
            case 0x6002: return twoBytes(MEMORY - usedMemory());
            case 0x6001: return twoBytes(stored.size());
            case 0x6003:
                stored.clear();
                return new byte[0];
            case 0x6C02: return exportSettings();
            case 0x6C01: return importSettings(data);
            case 0x6C03: return new byte[0];
            case 0x640D:
                settings.clear();
                return new byte[0];
            case 0x6402:
                dateTime = new String(data, StandardCharsets.US_ASCII);
                return new byte[0];
            case 0x6206:
                display = lines(data, 2, 14);
                return new byte[0];
            case 0x6207:
                display = lines(data, 4, 20);
                return new byte[0];
            case 0x4101: return concat(new byte[] {0x01}, tagUid);
            case 0x4201:
                readerKey = data;
                return new byte[0];
            case 0x4202: return authenticate((data[1] & 0xFF) / 4);
            case 0x4203: return authenticate(data[1] & 0xFF);
            case 0x4204:
                // Any block of the authenticated sector is returned as stored, trailer blocks
                // included, with no access-bit checks, unlike a real MIFARE Classic card.
                return (data[0] & 0xFF) / 4 == authenticated ? Arrays.copyOfRange(mifare, (data[0] & 0xFF) * 16, (data[0] & 0xFF) * 16 + 16) : null;
            case 0x4205:
                return (data[0] & 0xFF) == authenticated ? Arrays.copyOfRange(mifare, (data[0] & 0xFF) * 64, (data[0] & 0xFF) * 64 + 64) : null;
            case 0x4301:
            case 0x4401:
                return apdu(data);
            default:
                if (cmd == 0x45) {
                    return iso15693(para, data);
                }
                settings.put(cmd << 8 | para, data);
                return new byte[0];
        }
    }

    private int usedMemory() {
        int used = 0;
        for (String barcode : stored) {
            used += barcode.length() + 1;
        }
        return used;
    }

    // export: each setting as CMD PARA length data; import takes the same form back
    private byte[] exportSettings() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> setting : settings.entrySet()) {
            out.write(setting.getKey() >> 8);
            out.write(setting.getKey());
            out.write(setting.getValue().length);
            out.write(setting.getValue(), 0, setting.getValue().length);
        }
        return out.toByteArray();
    }

    private byte[] importSettings(byte[] data) {
        Map<Integer, byte[]> read = new TreeMap<>();
        int at = 0;
        while (at < data.length) {
            if (at + 3 > data.length || at + 3 + (data[at + 2] & 0xFF) > data.length) {
                return null;
            }
            read.put((data[at] & 0xFF) << 8 | (data[at + 1] & 0xFF),
                    Arrays.copyOfRange(data, at + 3, at + 3 + (data[at + 2] & 0xFF)));
            at += 3 + (data[at + 2] & 0xFF);
        }
        settings.clear();
        settings.putAll(read);
        return new byte[0];
    }

    // after two bytes of beep and vibration, `count` zero-padded MS949 fields of `width` bytes
    private static String[] lines(byte[] data, int count, int width) {
        String[] lines = new String[count];
        for (int i = 0; i < count; i++) {
            int from = 2 + i * width;
            int end = from;
            while (end < from + width && data[end] != 0) {
                end++;
            }
            lines[i] = new String(data, from, end - from, MS949);
        }
        return lines;
    }

    private byte[] authenticate(int sector) {
        authenticated = Arrays.equals(readerKey, mifareKey) ? sector : -1;
        return authenticated == sector ? new byte[0] : null;
    }

    // a card that knows SELECT and READ BINARY; anything else: instruction not supported
    private byte[] apdu(byte[] command) {
        if (command.length < 4) {
            return new byte[] {0x67, 0x00};
        }
        if (command[1] == (byte) 0xA4) {
            // SELECT succeeds with 90 00 whatever file or name it carries, whereas a real card
            // answers 6A 82 when the file is not found.
            return new byte[] {(byte) 0x90, 0x00};
        }
        if (command[1] == (byte) 0xB0) {
            int offset = (command[2] & 0xFF) << 8 | (command[3] & 0xFF);
            if (offset >= cardFile.length) {
                return new byte[] {0x6B, 0x00};
            }
            int wanted = command.length > 4 && command[4] != 0 ? command[4] & 0xFF : 256;
            byte[] read = Arrays.copyOfRange(cardFile, offset, Math.min(cardFile.length, offset + wanted));
            return concat(read, new byte[] {(byte) 0x90, 0x00});
        }
        return new byte[] {0x6D, 0x00};
    }

    private byte[] iso15693(int para, byte[] data) {
        switch (para) {
            case 0x20: {                                   // read blocks: first, count
                int first = data[0] & 0xFF, count = data[1] & 0xFF;
                return first + count > locked.length ? null : Arrays.copyOfRange(vicinity, first * 4, (first + count) * 4);
            }
            case 0x21: {                                   // write blocks: first, count, data
                int first = data[0] & 0xFF, count = data[1] & 0xFF;
                if (first + count > locked.length) {
                    return null;
                }
                for (int block = first; block < first + count; block++) {
                    if (locked[block]) {
                        return null;
                    }
                }
                System.arraycopy(data, 2, vicinity, first * 4, count * 4);
                return new byte[0];
            }
            case 0x22:
                locked[data[0] & 0xFF] = true;
                return new byte[0];
            case 0x27:
                afi = data[0];
                return new byte[0];
            case 0x29:
                dsfid = data[0];
                return new byte[0];
            case 0x2B:                                     // flags, UID, DSFID, AFI, blocks-1, size-1, IC
                return concat(concat(new byte[] {0x0F}, tagUid), new byte[] {dsfid, afi, 127, 3, 0x01});
            case 0x2C: {                                   // security status: first, count
                int first = data[0] & 0xFF, count = data[1] & 0xFF;
                if (first + count > locked.length) {
                    return null;
                }
                byte[] status = new byte[count];
                for (int i = 0; i < count; i++) {
                    status[i] = (byte) (locked[first + i] ? 1 : 0);
                }
                return status;
            }
            default:                                       // inventory, quiet, select, reset, locks
                // Every other ISO 15693 command, such as stay quiet, select, reset to ready or
                // lock AFI/DSFID, succeeds and returns the tag UID. A real tag sends no UID in
                // answer to those commands, and the stub keeps no quiet or selected state.
                return tagUid.clone();
        }
    }

    private static byte[] frame(int type, byte[] head, byte[] data) {
        int length = 1 + head.length + data.length;
        byte[] frame = new byte[length + 5];
        frame[0] = 0x02;
        frame[1] = (byte) length;
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) type;
        System.arraycopy(head, 0, frame, 4, head.length);
        System.arraycopy(data, 0, frame, 4 + head.length, data.length);
        frame[length + 3] = 0x03;
        frame[length + 4] = lrc(frame);
        return frame;
    }

    // XOR of LL, HL and the body
    private static byte lrc(byte[] frame) {
        byte lrc = 0;
        for (int i = 1; i < frame.length - 2; i++) {
            lrc ^= frame[i];
        }
        return lrc;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] twoBytes(int value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
