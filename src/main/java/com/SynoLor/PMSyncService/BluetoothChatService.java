/*
 * Keeps one RFCOMM link per instance: connect() starts a thread that opens the socket and then
 * reads, while write() and stop() run on the caller's thread under the instance lock. Incoming
 * bytes go into one static buffer that every instance shares. nextPiece() cuts that buffer into
 * pieces, which the reader dispatches in arrival order. mThread names the reader that owns the
 * link, so an old reader that ends never marks a newer link lost.
 */
package com.SynoLor.PMSyncService;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The serial (RFCOMM) link to the device. connect() opens it off the caller's thread; its reader
 * then hands on what the device sends, in the order it came: a DLE ACK sets
 * Protocol.CheckDLEACK, a whole STX frame goes to SendCommand.PacketData and any other bytes
 * (plain ASCII data) go to SendCommand.NotiASCII.
 * getState(): 0 not connected, 2 connecting, 3 connected.
 */
public class BluetoothChatService {

    // serial port profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // bytes received but not yet handed on; static so that ClearBuff() can drop them
    private static byte[] mReceived = new byte[0];

    /**
     * Written under the instance lock but read by getState() without it, hence volatile, so a
     * polling caller sees the reader's 3 at once.
     */
    private volatile int mState = 0;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;
    private Thread mThread;

    /**
     * Connects to the device over RFCOMM on a thread of its own, which then reads until the link
     * is stopped or lost. Any earlier link of this service is stopped first.
     */
    public synchronized void connect(final BluetoothDevice device) {
        // Closes any open socket and detaches its reader first, so that reader's later lost()
        // finds itself replaced and leaves the new state alone.
        stop();
        mState = 2;
        mThread = new Thread(new Runnable() {
            public void run() {
                connectAndRead(device);
            }
        }, "BluetoothChatService");
        mThread.start();
    }

    public int getState() {
        return mState;
    }

    /**
     * Sends the bytes to the device; nothing is sent while not connected.
     */
    public synchronized void write(byte[] out) {
        if (mState != 3) {
            return;
        }
        try {
            mOutStream.write(out);
            mOutStream.flush();
        } catch (IOException e) {
            Log.e("BluetoothChatService", "write failed", e);
        }
    }

    /**
     * Drops the bytes received but not yet handed on.
     */
    public static synchronized void ClearBuff() {
        mReceived = new byte[0];
    }

    /**
     * Closes the link and ends its reader.
     */
    public synchronized void stop() {
        // Closing the socket makes a connect() or read() blocked in the reader throw, which ends
        // that thread; its lost() then does nothing, since mThread no longer names it.
        mState = 0;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e("BluetoothChatService", "close failed", e);
            }
            mSocket = null;
        }
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private void connectAndRead(BluetoothDevice device) {
        InputStream in;
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                // stop() or a newer connect() may have run meanwhile; the socket then stays
                // unpublished and the thread quits without touching shared state.
                if (mThread != Thread.currentThread()) {
                    return;
                }
                mSocket = socket;
            }
            // Blocks outside the lock, so stop() can still close mSocket to abort it.
            socket.connect();
            in = socket.getInputStream();
            synchronized (this) {
                if (mThread != Thread.currentThread()) {
                    return;
                }
                mOutStream = socket.getOutputStream();
                // Drops bytes left from an earlier link, which would otherwise join this link's
                // first frame; state turns 3 only once mOutStream is set.
                ClearBuff();
                mState = 3;
            }
        } catch (IOException e) {
            Log.e("BluetoothChatService", "connect failed", e);
            lost();
            return;
        }
        byte[] chunk = new byte[1024];
        try {
            int count;
            while ((count = in.read(chunk)) > 0) {
                // Same monitor that the static synchronized ClearBuff() and nextPiece() take, so
                // an append never interleaves with a clear or a cut.
                synchronized (BluetoothChatService.class) {
                    byte[] all = Arrays.copyOf(mReceived, mReceived.length + count);
                    System.arraycopy(chunk, 0, all, mReceived.length, count);
                    mReceived = all;
                }
                byte[] piece;
                while ((piece = nextPiece()) != null) {
                    if (piece.length == 2 && piece[0] == 0x10 && piece[1] == 0x06) {
                        Protocol.CheckDLEACK = true;
                    } else if (piece[0] == Protocol.STX) {
                        SendCommand.PacketData(piece);
                    } else {
                        SendCommand.NotiASCII(piece);
                    }
                }
            }
        } catch (IOException e) {
            Log.i("BluetoothChatService", "link ended: " + e.getMessage());
        }
        lost();
    }

    // the link of this thread ended: not connected, unless a newer link has replaced it
    private synchronized void lost() {
        // A reader whose mThread was already replaced leaves the newer link and its state as they
        // are.
        if (mThread == Thread.currentThread()) {
            stop();
        }
    }

    // takes the first whole piece off the received bytes: a DLE ACK, an STX frame of
    // LL + HL*256 + 5 bytes, or plain data up to the next STX or DLE; null until one is whole
    private static synchronized byte[] nextPiece() {
        int n = mReceived.length;
        if (n == 0 || (mReceived[0] == 0x10 && n < 2)) {
            return null;
        }
        int len;
        if (mReceived[0] == 0x10 && mReceived[1] == 0x06) {
            len = 2;
        } else if (mReceived[0] == Protocol.STX) {
            if (n < 3) {
                return null;
            }
            // Masking keeps a length byte above 127 positive: 0xA0 counts 160, not -96. Example:
            // 02 20 00 gives 32 + 0 + 5 = 37, and all 37 bytes must arrive first.
            len = (mReceived[1] & 0xFF) + (mReceived[2] & 0xFF) * 256 + 5;
            if (n < len) {
                return null;
            }
        } else {
            // Plain data runs to the next STX, DLE or end of what arrived, so text split over two
            // reads goes out as two pieces; the first byte is always taken.
            len = 1;
            while (len < n && mReceived[len] != Protocol.STX && mReceived[len] != 0x10) {
                len++;
            }
        }
        byte[] piece = Arrays.copyOf(mReceived, len);
        mReceived = Arrays.copyOfRange(mReceived, len, n);
        return piece;
    }
}
