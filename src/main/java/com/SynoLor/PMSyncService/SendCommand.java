/*
 * Sends configuration and query commands to a scanner device over the shared BluetoothChatService
 * and routes the frames the device sends back. A command method fills a byte array, checks that
 * getState() reports 3, writes it with BTWrite (five zero bytes, a 200 ms pause, then the frame)
 * and then busy-waits. CheckDLEACK polls Protocol.CheckDLEACK; after that, either ResponseMSG
 * polls Protocol.Response_Result or a private poller waits for the Protocol field that holds a
 * query's data. PacketData is the entry point for incoming frames: it hands notifications to
 * mHandler, sends their ACKs, and has ProcessPacketData put reply data and result bytes into those
 * same Protocol fields. The waits spin on the caller's thread, so they end early only when another
 * thread runs PacketData, and commands must go out one at a time because they all poll the same
 * static fields.
 */
package com.SynoLor.PMSyncService;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 产品端指令编程类
 */
public class SendCommand {

    public static boolean mACKEnable = false; // false: no ACK mode, true: ACK mode, default value is false
    /**
     * Shared by every command and by the three ACK senders. NotificationACK, BarcodeAKCMessage and
     * NFCAKCMessage call getState() outside any try block, so while this field is null they throw
     * NullPointerException to whoever called them, instead of returning quietly.
     */
    public static BluetoothChatService mBluetoothChatService;
    /**
     * Receives every status message this class posts. The what codes are 2 for barcode and ASCII
     * data, 16 for NFC data, 15 for the magnetic-stripe notification and for the fixed buffer of
     * notification 0x04, 18 for the sleep event, 21 for the scan event, 10 for frames that are
     * short or fail the LRC, and 7 when ResponseMSG sees a failure result.
     */
    public static Handler  mHandler;
    public static Context  mContext;
    private static final int  RECEIVE_TIMEOUT_3S     = 3000;   //3 sec
    private static final int  RECEIVE_TIMEOUT_5S     = 5000;   //5 sec
    private static final int  RECEIVE_TIMEOUT_10S    = 10000; // 10 sec
    private static final int  RECEIVE_TIMEOUT_20S    = 20000; // 20 sec
    public static int ProtocolResult;

    /**
     * 初始化SendCommand类
     * @param     BTChatService   BluetoothChatService
     * @param handler Message Handler
     * @param ACKEnable ACK mode
     * @param bDateTime value for Protocol.DateTime
     */
    public static void SendCommandInit(BluetoothChatService BTChatService, Handler handler, boolean ACKEnable, boolean bDateTime)
    {
        // The service and handler are stored in static fields that every command, PacketData and
        // the ACK senders read. This method must run before any of them. It must run again
        // whenever the service object is replaced, because nothing else in this class updates the
        // reference.
        mBluetoothChatService = BTChatService;
        mHandler = handler;
        mACKEnable = ACKEnable;
        Protocol.DateTime =  bDateTime;
    }

    /**
     * 初始化SendCommand類
     * @param     BTChatService   BluetoothChatService
     * @param     handler   Message Handler
     */
    public static void SendCommandInit(BluetoothChatService BTChatService, Handler handler)
    {
        // This overload turns ACK mode off and sets Protocol.DateTime to true. That is the same
        // result as calling the four-argument form with ACKEnable false and bDateTime true.
        mBluetoothChatService = BTChatService;
        mHandler = handler;
        mACKEnable = false;
        Protocol.DateTime =  true;
    }

    //********************** Internal / Helper function ****************************/
    //Display the data to string type
    static String bytArrayToHex(byte[] a) {
        // Each byte becomes exactly two lowercase hex digits. Masking with 0xff stops negative
        // bytes from sign-extending, so {0x0A, (byte)0xFF} gives "0aff" rather than a long run of
        // f's. A null array throws NullPointerException; SysGetDeviceSettings calls this only
        // after checking for null.
        StringBuilder sb = new StringBuilder();
        for(byte b: a)
            sb.append(String.format("%02x", b&0xff));
        return sb.toString();
    }

    //==================================================
    //          Sys Command setting
    //==================================================

    /**
     * Scan Set LED setting
     * @param CMDEnable
     * 0x51 0x1C 0x02 0x00/0x01
     * @return Result.Success, Result.Fail, Result.NotSend or Result.NotConnected
     */
    public static Result ScanSetLED(boolean CMDEnable)
    {
        // The 9-byte frame holds STX, LL 4, HL 0, the node byte 0x51, CMD 0x1C, PARA 0x02, one
        // data byte, ETX and LRC. LL 4 counts node, CMD, PARA and the data byte. LRCCalculator is
        // called only after ETX is in place, while the LRC slot still holds 0 from allocation.
        byte sCMDStringCompose[] = new byte[9];
        byte SettingValue =0;
        // true sends 0x01 and false sends 0x00. No other value can reach the device through this
        // method.
        SettingValue = (byte) (CMDEnable== true ? 0x01:0x00);
        try
        {
            sCMDStringCompose[0] = 0x02;                          //STX
            sCMDStringCompose[1] = Protocol.LL = 0x04;            //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                          //length high byte
            sCMDStringCompose[3] = 0x51;                          //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                          //Main Command
            Protocol.PARA = 0x02;
            sCMDStringCompose[5] = 0x02;                          //CMD Parameter
            sCMDStringCompose[6] = SettingValue;                  //CMD data
            sCMDStringCompose[7] = 0x03;                          //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC

            // The frame and the Protocol header fields are filled before this test. Even a
            // NotConnected return therefore leaves Protocol.LL, HL, CMD and PARA describing this
            // command.
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                // BTWrite sends five zero bytes, sleeps 200 ms, then writes the frame. CheckDLEACK
                // then allows 500 ms for the link-level acknowledgement and returns 0 when
                // Protocol.CheckDLEACK turns true.
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    // ResponseMSG returns 0 only when ProcessPacketData has stored
                    // Protocol.Response_Success in Response_Result. It returns 1 for a failure
                    // result, after posting what 7, and 2 after 5000 ms with no result.
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    // The ACK arrived but no success result followed, so the frame is written
                    // again and only the response is awaited. The worst case on this path blocks
                    // for about 200 + 500 + 5000 + 200 + 5000 = 10 900 ms.
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                // No ACK within 500 ms: the frame has just been resent and the ACK is awaited once
                // more. That path costs up to 200 + 500 + 200 + 500 + 5000 = 6400 ms before a
                // result is known.
                result = CheckDLEACK(500);
                if (result != 0)
                {
                    // In this method a second missing ACK gives Result.NotSend. The other setters
                    // in this class return Result.Fail for the same case, so callers of ScanSetLED
                    // see a fourth possible value.
                    return Result.NotSend;
                }
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }
        }
        catch(Exception e)
        {

            // Any exception thrown while building or sending the frame, including one from
            // getState or write, is reported as Result.Fail and is not rethrown.
            return Result.Fail;
        }
    }

    /**
     * Scan Set Success Vibration.
     * @param SettingValue
     * @return Result.Success, Result.Fail or Result.NotConnected.
     */
    public static Result SysSetScanSuccessVibration(int SettingValue)
    {
        // Pure alias. The frame, timing and return values are those of SysSetVibratorSuccess.
        return SysSetVibratorSuccess( SettingValue );
    }

    /**
     * Vibrator success.
     * @param VibraTime
     * 0x51 0x1C 0x03 VibraTime
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result SysSetVibratorSuccess(int VibraTime)
    {
        byte sCMDStringCompose[] = new byte[9];
        // The int is narrowed to its low 8 bits, so 300 is sent as 44 (300 - 256) and -1 as 0xFF.
        // Only values from 0 to 255 reach the device unchanged.
        byte SettingValue = (byte)VibraTime;
        try
        {
            sCMDStringCompose[0] = 0x02;                          //STX
            sCMDStringCompose[1] = Protocol.LL = 0x04;            //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                          //length high byte
            sCMDStringCompose[3] = 0x51;                          //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                          //Main Command
            // PARA 0x03 is the only header byte that differs from ScanSetLED, which uses PARA
            // 0x02. The data byte at index 6 is the narrowed vibration time.
            Protocol.PARA = 0x03;
            sCMDStringCompose[5] = 0x03;                          //CMD Parameter
            sCMDStringCompose[6] = SettingValue;                  //CMD data
            sCMDStringCompose[7] = 0x03;                          //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            // Same send, ACK and response sequence as ScanSetLED, except that a missing second ACK
            // here yields Result.Fail and not Result.NotSend.
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }
        }
        catch(Exception e)
        {

            return Result.Fail;
        }
    }

    /**
     * Vibration fail.
     * @param SettingValue vibration time
     * @return Result.Success, Result.Fail or Result.NotConnected.
     */
    public static Result SysSetScanFailVibration(int SettingValue)
    {
        // Pure alias for SysSetVibratorFail, kept with the same argument and result.
        return SysSetVibratorFail( SettingValue );
    }

    /**
     * Vibrator fail.
     * @param VibraTime
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result SysSetVibratorFail(int VibraTime)
    {
        byte sCMDStringCompose[] = new byte[9];
        // Narrowed the same way as the success vibration value. Only PARA differs: 0x12 here,
        // against 0x03 for the success vibration.
        byte SettingValue = (byte)VibraTime;
        try
        {
            sCMDStringCompose[0] = 0x02;                          //STX
            sCMDStringCompose[1] = Protocol.LL = 0x04;            //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                          //length high byte
            sCMDStringCompose[3] = 0x51;                          //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                          //Main Command
            Protocol.PARA = 0x12;
            sCMDStringCompose[5] = 0x12;                          //CMD Parameter
            sCMDStringCompose[6] = SettingValue;                  //CMD data
            sCMDStringCompose[7] = 0x03;                          //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }
        }
        catch(Exception e)
        {

            return Result.Fail;
        }
    }

    /**
     * Scan Trigger Time_out
     * @param SettingValue Set value
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result ScanSetTriggerTimeout (int SettingValue)
    {
        byte sCMDStringCompose[] = new byte[9];
        // The timeout is sent as one byte, so only 0..255 arrive unchanged. For example, 256 would
        // be sent as 0 and 260 as 4.
        byte SettingParam = (byte)SettingValue;

        try
        {
            sCMDStringCompose[0] = 0x02;                          //STX
            sCMDStringCompose[1] = Protocol.LL = 0x04;            //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                          //length high byte
            sCMDStringCompose[3] = 0x51;                          //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                          //Main Command
            // PARA 0x04 selects this setting within the CMD 0x1C group; LL stays 4 because there
            // is exactly one data byte.
            Protocol.PARA = 0x04;
            sCMDStringCompose[5] = 0x04;                          //CMD Parameter
            sCMDStringCompose[6] = SettingParam;                  //CMD data
            sCMDStringCompose[7] = 0x03;                          //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC

            // Success comes back when either the first frame or its single resend draws a success
            // result, and Fail otherwise. NotConnected means nothing was written at all.
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }
        }
        catch(Exception e)
        {

            return Result.Fail;
        }
    }

    /**
     *Scan Auto Detect setting
     * @param CMDEnable

     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result ScanEnableAutoScan (boolean CMDEnable)
    {
        byte sCMDStringCompose[] = new byte[9];
        byte SettingValue = 0;
        // true maps to 0x01 and false to 0x00, sent with PARA 0x05 in the CMD 0x1C group.
        SettingValue = (byte)(CMDEnable== true ? 0x01:0x00);
        try
        {
            sCMDStringCompose[0] = 0x02;                          //STX
            sCMDStringCompose[1] = Protocol.LL = 0x04;            //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                          //length high byte
            sCMDStringCompose[3] = 0x51;                          //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                          //Main Command
            Protocol.PARA = 0x05;
            sCMDStringCompose[5] = 0x05;                          //CMD Parameter
            sCMDStringCompose[6] = SettingValue;                  //CMD data
            sCMDStringCompose[7] = 0x03;                          //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC

            // The call blocks its thread for up to about eleven seconds across the write pauses,
            // the ACK waits and the response waits. It can only finish early if PacketData runs on
            // a different thread.
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }
        }
        catch(Exception e)
        {

            return Result.Fail;
        }
    }

    /**
     * Scan Auto Detect Time Interval setting
     * @param SettingValue Set value
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result ScanSetAutoScanTimeInterval (int SettingValue)
    {
        byte sCMDStringCompose[] = new byte[9];
        // The interval goes out as a single byte with PARA 0x06. A value above 255 wraps, so 500
        // is sent as 244.
        byte SetParam = (byte)SettingValue;

        try
        {
            sCMDStringCompose[0] = 0x02;                          //STX
            sCMDStringCompose[1] = Protocol.LL = 0x04;            //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                          //length high byte
            sCMDStringCompose[3] = 0x51;                          //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                          //Main Command
            Protocol.PARA = 0x06;
            sCMDStringCompose[5] = 0x06;                          //CMD Parameter
            sCMDStringCompose[6] = SetParam;                      //CMD data
            sCMDStringCompose[7] = 0x03;                          //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC

            // The connection is checked after the frame is built, so the narrowing and the LRC
            // happen even when NotConnected is returned.
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }
        }
        catch(Exception e)
        {

            return Result.Fail;
        }
    }

    /**
     * Scan Power Save Mode setting
     * @param SettingValue
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result ScanSetPowerSaveMode (int SettingValue)
    {
        byte sCMDStringCompose[] = new byte[9];
        // The mode is narrowed to one byte and sent with PARA 0x07. The method itself does not
        // check whether the value is one the device accepts.
        byte  SetParam = (byte)SettingValue;

        try
        {
            sCMDStringCompose[0] = 0x02;                          //STX
            sCMDStringCompose[1] = Protocol.LL = 0x04;            //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                          //length high byte
            sCMDStringCompose[3] = 0x51;                          //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                          //Main Command
            Protocol.PARA = 0x07;
            sCMDStringCompose[5] = 0x07;                          //CMD Parameter
            sCMDStringCompose[6] = SetParam;                      //CMD data
            sCMDStringCompose[7] = 0x03;                          //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            // Same ACK, response and one-resend sequence as the other CMD 0x1C setters; each write
            // goes through BTWrite with its 200 ms pause.
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }

        }
        catch(Exception e)
        {

            return Result.Fail;
        }
    }

    /**
     * Scan Power Save Mode TimeOut
     * @param SettingValue
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result ScanSetPowerSaveTimeout (int SettingValue)
    {
        byte sCMDStringCompose[] = new byte[9];
        // PARA 0x08. Like the other numeric settings in this group, the timeout must fit one byte:
        // 0..255.
        byte SetParam = (byte)SettingValue;

        try
        {
            sCMDStringCompose[0] = 0x02;                          //STX
            sCMDStringCompose[1] = Protocol.LL = 0x04;            //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                          //length high byte
            sCMDStringCompose[3] = 0x51;                          //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                          //Main Command
            Protocol.PARA = 0x08;
            sCMDStringCompose[5] = 0x08;                          //CMD Parameter
            sCMDStringCompose[6] = SetParam;                      //CMD data
            sCMDStringCompose[7] = 0x03;                          //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            // A Fail result cannot tell a failure answer from a timeout. ResponseMSG posts what 7
            // to mHandler only for the failure answer.
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }


        }
        catch(Exception e)
        {

            return Result.Fail;
        }
    }

    /**
     * Scan Terminator setting
     * @param SettingValue  Set value
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result ScanSetTerminator (int SettingValue)
    {
        byte sCMDStringCompose[] = new byte[9];
        // PARA 0x09. The value is sent as one raw byte, not as terminator characters, so callers
        // pass the device's numeric code.
        byte  SetParam = (byte)SettingValue;

        try
        {
            sCMDStringCompose[0] = 0x02;                    //STX
            sCMDStringCompose[1] = Protocol.LL = 0x04;      //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                    //length high byte
            sCMDStringCompose[3] = 0x51;                    //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                    //Main Command
            Protocol.PARA = 0x09;
            sCMDStringCompose[5] = 0x09;                    //CMD Parameter
            sCMDStringCompose[6] = SetParam;                //CMD data
            sCMDStringCompose[7] = 0x03;                    //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC

            // NotConnected is returned without any write when getState() is not 3.
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }
        }
        catch(Exception e)
        {

            return Result.Fail;
        }
    }

    /**
     * Scan Transmit Barcode ID setting
     * @param CMDEnable
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result ScanSetTransmitBarcodeID (boolean CMDEnable)
      {
          byte sCMDStringCompose[] = new byte[9];
          byte SettingValue = 0;
          // PARA 0x0A, with 0x01 for true and 0x00 for false at index 6.
          SettingValue = (byte)(CMDEnable== true ? 0x01:0x00);

          try
          {
              sCMDStringCompose[0] = 0x02;                          //STX
              sCMDStringCompose[1] = Protocol.LL = 0x04;            //length low byte
              Protocol.HL = 0x00;
              sCMDStringCompose[2] = 0x00;                          //length high byte
              sCMDStringCompose[3] = 0x51;                          //Sub Command
              Protocol.CMD = 0x1C;
              sCMDStringCompose[4] = 0x1C;                          //Main Command
              Protocol.PARA = 0x0A;
              sCMDStringCompose[5] = 0x0A;                          //CMD Parameter
              sCMDStringCompose[6] = SettingValue;                  //CMD data
              sCMDStringCompose[7] = 0x03;                          //ETX
              sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
              // Same retry rules as the other CMD 0x1C setters: one resend after a missing ACK, or
              // one resend after an ACKed command that did not report success.
              if(mBluetoothChatService.getState() == 3)    // 3: connected
              {
                  BTWrite(sCMDStringCompose);
                  int result = CheckDLEACK(500);
                  if (result == 0)
                  {
                      result = ResponseMSG(5000);
                      if (result == 0)
                      {
                          return Result.Success;
                      }
                      //Resend
                      BTWrite(sCMDStringCompose);
                      result = ResponseMSG(5000);
                      if (result == 0)
                      {
                          return Result.Success;
                      }
                      return Result.Fail;
                  }
                  //Resend
                  BTWrite(sCMDStringCompose);
                  result = CheckDLEACK(500);
                  if (result == 0)
                  {
                      result = ResponseMSG(5000);
                      if (result == 0)
                      {
                          return Result.Success;
                      }
                      return Result.Fail;
                  }
                  return Result.Fail;
              }
              else
              {
                  return Result.NotConnected;
              }
          }
          catch(Exception e)
          {

              return Result.Fail;
          }
      }

    /**
     * Scan Prefix Label setting
     * @param Prefix
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result ScanSetPrefixLabel (String Prefix)
    {
        // Variable-length frame of 8 fixed bytes plus the label bytes. When the label is null or
        // empty, one 0x00 data byte is sent in place of the label.
        byte []PrefixBuffer = null;
        byte []sCMDStringCompose;

        boolean bNullBuf = false;
        // Starts at 1 so that the null or empty case still reserves one data byte. A non-empty
        // label replaces it with the encoded byte count.
        int subLen=1;

        try
        {
            if(Prefix==null )
            {
                bNullBuf = true;
            }

            if(bNullBuf == false)
            {
                if(Prefix.length() == 0)
                {
                    bNullBuf = true; 	 // null buffer
                }
                else
                {
                    bNullBuf = false; 	 // have buffer
                    // getBytes() uses the platform default charset, so a label with non-ASCII
                    // characters may encode to more bytes than it has characters. The frame is
                    // sized from the byte count, not from the character count.
                    PrefixBuffer = Prefix.getBytes();					//写到byte[ ]中
                    subLen = PrefixBuffer.length;
                }
            }
            // For "AB" subLen is 2. The frame is then 10 bytes with LL 0x05, the data at indices 6
            // and 7, ETX at 8 and LRC at 9.
            sCMDStringCompose =  new byte[8+subLen];
            sCMDStringCompose[0] = 0x02;                                      //STX
            // HL is fixed at 0 and the (byte) cast keeps only the low 8 bits of 3 + subLen, so LL
            // alone carries the length of the frame.
            sCMDStringCompose[1] = Protocol.LL =  (byte) (0x03+subLen);       //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                                      //length high byte
            sCMDStringCompose[3] = 0x51;                                      //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                                      //Main Command
            Protocol.PARA = 0x0B;
            sCMDStringCompose[5] = 0x0B;                                      //CMD Parameter

            if(bNullBuf == false)
            {
                int cnt;
                for(cnt=0; cnt<subLen; cnt++)
                {
                    sCMDStringCompose[6+cnt] = PrefixBuffer[cnt];
                }
                // After the loop cnt equals subLen, so ETX lands right after the last label byte
                // and the LRC right after ETX.
                sCMDStringCompose[6+cnt] = 0x03;                              //ETX
                sCMDStringCompose[7+cnt] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            }
            else
            {
                // Empty label: one 0x00 data byte is sent, giving the same 9-byte layout and LL
                // 0x04 as the fixed-size setters.
                sCMDStringCompose[6] = 0x00;
                sCMDStringCompose[7] = 0x03;                                  //ETX
                sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            }
            // The ACK and response handling is identical to the fixed-size setters; only the frame
            // length differs with the label.
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }
        }
        catch(Exception e)
        {

            return Result.Fail;
        }
    }

    /**
     * Scan Suffix Label setting
     * @param Suffix
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result ScanSetSuffixLabel (String Suffix)
    {
        // Mirrors ScanSetPrefixLabel byte for byte, except that PARA is 0x0C. Null and empty
        // suffixes both send a single 0x00 data byte.
        byte []SuffixBuffer = null;
        byte []sCMDStringCompose;

        boolean bNullBuf = false;
        int subLen=1;

        try
        {
            if(Suffix==null )
            {
                bNullBuf = true;
            }

            if(bNullBuf == false)
            {
                if(Suffix.length() == 0)
                {
                    bNullBuf = true; 	 //null buffer
                }
                else
                {
                    bNullBuf = false; 	 // have buffer
                    // Default-charset encoding, as for the prefix, so the byte count can exceed
                    // the character count.
                    SuffixBuffer = Suffix.getBytes();					//写到byte[ ]中
                    subLen = SuffixBuffer.length;
                }
            }

            // A three-byte suffix gives an 11-byte frame with LL 0x06, the data at 6..8, ETX at 9
            // and LRC at 10.
            sCMDStringCompose =  new byte[8+subLen];
            sCMDStringCompose[0] = 0x02;                                      //STX
            sCMDStringCompose[1] = Protocol.LL =  (byte) (0x03+subLen);       //length low byte
            Protocol.HL = 0x00;
            sCMDStringCompose[2] = 0x00;                                      //length high byte
            sCMDStringCompose[3] = 0x51;                                      //Sub Command
            Protocol.CMD = 0x1C;
            sCMDStringCompose[4] = 0x1C;                                      //Main Command
            Protocol.PARA = 0x0C;
            sCMDStringCompose[5] = 0x0C;                                      //CMD Parameter

            if(bNullBuf == false)
            {
                int cnt;
                for(cnt=0; cnt<subLen; cnt++)
                {
                    sCMDStringCompose[6+cnt] = SuffixBuffer[cnt];
                }
                sCMDStringCompose[6+cnt] = 0x03;                              //ETX
                sCMDStringCompose[7+cnt] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            }
            else
            {
                sCMDStringCompose[6] = 0x00;
                sCMDStringCompose[7] = 0x03;                                  //ETX
                sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            }

            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                int result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    //Resend
                    BTWrite(sCMDStringCompose);
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                return Result.Fail;
            }
            else
            {
                return Result.NotConnected;
            }
        }
        catch(Exception e)
        {

            return Result.Fail;
        }
    }

    /**
     * Scan Linear Security Level setting
     * @param SettingValue
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result ScanSetLinearSecurityLevel (int SettingValue)
      {
          byte sCMDStringCompose[] = new byte[9];
          // PARA 0x0D. The level is narrowed to one byte, so only 0..255 are sent unchanged.
          byte SetParam =  (byte) SettingValue;

          try
          {
              sCMDStringCompose[0] = 0x02;                          //STX
              sCMDStringCompose[1] = Protocol.LL = 0x04;            //length low byte
              Protocol.HL = 0x00;
              sCMDStringCompose[2] = 0x00;                          //length high byte
              sCMDStringCompose[3] = 0x51;                          //Sub Command
              Protocol.CMD = 0x1C;
              sCMDStringCompose[4] = 0x1C;                          //Main Command
              Protocol.PARA = 0x0D;
              sCMDStringCompose[5] = 0x0D;                          //CMD Parameter
              sCMDStringCompose[6] = SetParam;                      //CMD data
              sCMDStringCompose[7] = 0x03;                          //ETX
              sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC

              if(mBluetoothChatService.getState() == 3)    // 3: connected
              {
                  BTWrite(sCMDStringCompose);
                  int result = CheckDLEACK(500);
                  if (result == 0)
                  {
                      result = ResponseMSG(5000);
                      if (result == 0)
                      {
                          return Result.Success;
                      }
                      //Resend
                      BTWrite(sCMDStringCompose);
                      result = ResponseMSG(5000);
                      if (result == 0)
                      {
                          return Result.Success;
                      }
                      return Result.Fail;
                  }
                  //Resend
                  BTWrite(sCMDStringCompose);
                  result = CheckDLEACK(500);
                  if (result == 0)
                  {
                      result = ResponseMSG(5000);
                      if (result == 0)
                      {
                          return Result.Success;
                      }
                      return Result.Fail;
                  }
                  return Result.Fail;
              }
              else
              {
                  return Result.NotConnected;
              }
          }
          catch(Exception e)
          {

              return Result.Fail;
          }
      }



	public static Result ScanSetInverse1D(int Inverse1D)
	{
		// The same 9-byte CMD 0x1C frame as the setters above, with PARA 0x0E. Here each header
		// byte is written as a separate statement, but the bytes on the wire are laid out the same
		// way.
		byte[] buffer = new byte[9];
		
        try
        {
	        buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        buffer[0x04] = 0x1C;
	        Protocol.PARA = 0x0E;
	        buffer[0x05] = 0x0E;
	        // Only the low 8 bits of Inverse1D are sent.
	        buffer[0x06] = (byte)Inverse1D;
	        buffer[0x07] = 0x03;
	        
	        // The LRC is taken once ETX is at index 7. It is then stored at index 8, the last slot
	        // of the frame.
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            // This form tests for a missing connection first. The send, resend and result rules
            // that follow are the same as in the earlier setters.
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        // The response failed or timed out after an ACK. The method makes one
                        // resend and awaits only the response, not a fresh ACK.
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    // No ACK arrived: the method makes one resend, and then both the ACK and a
                    // success response must arrive for Result.Success.
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }			
	}

	/**
	 * Enabling the scanner is unlocking it, so ScanEnable true sends value 0x01, the same byte as
	 * ScanSetLock(false).
	 */
	public static Result ScanSetEnableScanner(boolean ScanEnable)
	{
		return ScanSetLock(!ScanEnable);
		
	}
	public static Result ScanSetLock(boolean ScanLock)
	{
		byte[] buffer = new byte[9];
		int SettingValue = 0;
		
        try
        {
        	// The device expects the inverted flag: locked -> 0, unlocked -> 1
        	if (ScanLock)
            {
        		SettingValue = 0x00;
            }
            else
            {
            	SettingValue = 0x01;
            }   
	        
	    	// PARA 0x0F. Locking and enabling the scanner share this frame; the data byte was
	    	// already inverted above, so true for ScanLock sends 0x00.
	    	buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        buffer[0x04] = 0x1C;
	        Protocol.PARA = 0x0F;
	        buffer[0x05] = 0x0F;
	        buffer[0x06] = (byte)SettingValue;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}

	public static Result ScanSetRedundancyLevel(int RedundancyLevel)
	{
		// PARA 0x10 in the CMD 0x1C group. The redundancy level is narrowed to one byte at index
		// 6.
		byte[] buffer = new byte[9];
		
        try
        {
	        buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        buffer[0x04] = 0x1C;
	        Protocol.PARA = 0x10;
	        buffer[0x05] = 0x10;
	        buffer[0x06] = (byte)RedundancyLevel;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}

	public static Result ScanSetSecurityLevel(int SecurityLevel)
	{
		// PARA 0x11. This is a separate setting from ScanSetLinearSecurityLevel, which sends PARA
		// 0x0D; the level is narrowed to one byte.
		byte[] buffer = new byte[9];
		
        try
        {
	        buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        buffer[0x04] = 0x1C;
	        Protocol.PARA = 0x11;
	        buffer[0x05] = 0x11;
	        buffer[0x06] = (byte)SecurityLevel;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}	
	
	public static Result ScanSetPickListMode(boolean PickListModeEnable)
	{
		// PARA 0x13. true sends 1 and false sends 0.
		byte[] buffer = new byte[9];
		int SettingValue = 0;
		
		try
        {
        	if (PickListModeEnable)
            {
        		SettingValue = 0x01;
            }
            else
            {
            	SettingValue = 0x00;
            }   
	        
	    	buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        buffer[0x04] = 0x1C;
	        Protocol.PARA = 0x13;
	        buffer[0x05] = 0x13;
	        buffer[0x06] = (byte)SettingValue;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}	
	
	public static Result ScanSetScanAngle(int ScanAngle)
	{
		// PARA 0x14. Only the low byte of the angle argument is sent, so 270 would arrive as 14.
		byte[] buffer = new byte[9];
		
        try
        {
	        buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        buffer[0x04] = 0x1C;
	        Protocol.PARA = 0x14;
	        buffer[0x05] = 0x14;
	        buffer[0x06] = (byte)ScanAngle;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}
	
	public static Result ScanSetAdaptiveScanning(boolean AdaptiveScanningEnable)
	{
		// PARA 0x15. The boolean becomes 1 or 0 at index 6.
		byte[] buffer = new byte[9];
		int SettingValue = 0;
		
        try
        {
        	if (AdaptiveScanningEnable)
            {
        		SettingValue = 0x01;
            }
            else
            {
            	SettingValue = 0x00;
            }   
	        
	    	buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        buffer[0x04] = 0x1C;
	        Protocol.PARA = 0x15;
	        buffer[0x05] = 0x15;
	        buffer[0x06] = (byte)SettingValue;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}

	public static Result ScanSetTrigger()
	{
		// An 8-byte frame with no data byte. LL is 3 (node, CMD 0x1E, PARA 0x05), ETX sits at
		// index 6 and the LRC at index 7.
		byte[] buffer = new byte[8];
		
        try
        {
	        buffer[0x00] = 0x02;
	        Protocol.LL = 0x03;
	        buffer[0x01] = 0x03;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1E;
	        buffer[0x04] = 0x1E;
	        Protocol.PARA = 0x05;
	        buffer[0x05] = 0x05;
	        buffer[0x06] = 0x03;
	        buffer[0x07] = Protocol.LRCCalculator(buffer);
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}

	public static Result ScanSetWedgeStore(int WedgeStore)
	{
		// PARA 0x01 in the CMD 0x1E group. WedgeStore is narrowed to one byte at index 6.
		byte[] buffer = new byte[9];
		
        try
        {
	        buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1E;
	        buffer[0x04] = 0x1E;
	        Protocol.PARA = 0x01;
	        buffer[0x05] = 0x01;
	        buffer[0x06] = (byte)WedgeStore;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }

        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}

	public static Result ScanSetDataFormat(int DataFormat)
	{
		// CMD 0x1E, PARA 0x02. The format code is sent as its low byte.
		byte[] buffer = new byte[9];
		
        try
        {
	        buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1E;
	        buffer[0x04] = 0x1E;
	        Protocol.PARA = 0x02;
	        buffer[0x05] = 0x02;
	        buffer[0x06] = (byte)DataFormat;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }

        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}

	public static Result ScanSetHandshake(boolean HandshakeEnable)
	{
		// CMD 0x1E, PARA 0x03. The value is 1 when the handshake is enabled and 0 otherwise.
		byte[] buffer = new byte[9];
		int SettingValue = 0;
		
        try
        {
        	if (HandshakeEnable)
            {
        		SettingValue = 0x01;
            }
            else
            {
            	SettingValue = 0x00;
            }   
	        
	    	buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1E;
	        buffer[0x04] = 0x1E;
	        Protocol.PARA = 0x03;
	        buffer[0x05] = 0x03;
	        buffer[0x06] = (byte)SettingValue;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}

	public static Result ScanSetCheckDuplicate(boolean CheckDuplicateEnable)
	{
		// CMD 0x1E, PARA 0x04. The value is 1 when duplicate checking is enabled.
		byte[] buffer = new byte[9];
		int SettingValue = 0;
		
        try
        {
        	if (CheckDuplicateEnable)
            {
        		SettingValue = 0x01;
            }
            else
            {
            	SettingValue = 0x00;
            }   
	        
	    	buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x1E;
	        buffer[0x04] = 0x1E;
	        Protocol.PARA = 0x04;
	        buffer[0x05] = 0x04;
	        buffer[0x06] = (byte)SettingValue;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}
	
	public static String BTGetMACAddress()
	{
		// A query frame without data (LL 3, CMD 0x20, PARA 0x0B). The answer is not read through
		// ResponseMSG: ProcessPacketData copies the data of the matching reply into
		// Protocol.BLUETOOTH_GetMACAdress, and GetMACAddress polls that field.
		byte[] buffer = new byte[8];
		String str;
		
		try
        {
	        buffer[0x00] = 0x02;
	        Protocol.LL = 0x03;
	        buffer[0x01] = 0x03;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x20;
	        buffer[0x04] = 0x20;
	        Protocol.PARA = 0x0B;
	        buffer[0x05] = 0x0B;
	        buffer[0x06] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x07] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                // Returns null, not a Result, when not connected. Callers therefore cannot tell
                // this case apart from a timeout or a missing ACK.
                return null;
            }
            else
            {
                // Only the ACK is awaited before polling, with no ResponseMSG step.
                // ProcessPacketData does not set Response_Result for this reply, so ResponseMSG
                // would only time out.
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                	byte[] BT = GetMACAddress();
        
            		if (BT != null)
            		{
            			// The reply bytes are decoded with the platform default charset and
            			// returned as they read in it.
            			str = new String(BT, 0, BT.length);
            		}
            		else
            		{
            			return null;
            		}    
            		return str;
                }
                else
                {
                    // This resend calls write directly, so it skips the zero preamble and the 200
                    // ms pause that BTWrite adds.
                    mBluetoothChatService.write(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                    	byte[] BT = GetMACAddress();
                    		
                		if (BT != null)
                		{
                			str = new String(BT, 0, BT.length);
                		}
                		else
                		{
                			return null;
                		}
                		return str;
                    }
                    else
                    {
                        return null;
                    }
                }
            }
                        
        } 
        catch (Exception e)
        {
            return null;
        }
	}
	
	
	// Waits up to 5 seconds for the MAC address reported by the device
	private static byte[] GetMACAddress()
    {    
        // Spins on Protocol.BLUETOOTH_GetMACAdress for about 5000 ms. The elapsed time is taken
        // before each check and compared after it, so one last check of the field runs after the
        // limit has passed.
        byte[] szBTMACAddress = null;
    	long tmpTime;
    	long theTime;
    	
        boolean flag = false;
        
        tmpTime = System.currentTimeMillis();
        do
        {
        	theTime = (System.currentTimeMillis() - tmpTime);
            if (Protocol.BLUETOOTH_GetMACAdress != null)
            {
            	szBTMACAddress = Protocol.BLUETOOTH_GetMACAdress;
                flag = true;
                break;
            }
        } while (theTime <= 5000);

        if (!flag)
        {
        	szBTMACAddress = null;
        }
        // The field is cleared whether or not a value arrived, so the next query starts from null.
        // A reply that arrives after this point stays in the field until the next poll takes it.
        Protocol.BLUETOOTH_GetMACAdress = null;

        return szBTMACAddress;
    }
	
	public static String BTGetFWVersion()
	{
		// CMD 0x20, PARA 0x0C, no data. The reply is collected by GetFWVersion from
		// Protocol.BLUETOOTH_GetFirmwareVersion, which ProcessPacketData fills for that CMD/PARA
		// pair.
		byte[] buffer = new byte[8];
		String str;
		
		try
        {
	        buffer[0x00] = 0x02;
	        Protocol.LL = 0x03;
	        buffer[0x01] = 0x03;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x20;
	        buffer[0x04] = 0x20;
	        Protocol.PARA = 0x0C;
	        buffer[0x05] = 0x0C;
	        buffer[0x06] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x07] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return null;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                	byte[] BT = GetFWVersion();
                	
            		if (BT != null)
            		{
            			// The reply is decoded with the platform default charset. If GetFWVersion
            			// returned null after its 5000 ms wait, the method returns null.
            			str = new String(BT, 0, BT.length);
            		}
            		else
            		{
            			return null;
            		}
            		return str;
                }
                else
                {
                    // Direct write, so the resend has no zero preamble and no pause before it.
                    mBluetoothChatService.write(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                    	byte[] BT = GetFWVersion();
                    		
                		if (BT != null)
                		{
                			str = new String(BT, 0, BT.length);
                		}
                		else
                		{
                			return null;
                		}
                		return str;
                    }
                    else
                    {
                        return null;
                    }
                }
            }
                        
        } 
        catch (Exception e)
        {
            return null;
        }	
		
	}

	// Waits up to 5 seconds for the firmware version reported by the device
	private static byte[] GetFWVersion()
    {    
        // Same do-while polling as GetMACAddress, but on the Bluetooth firmware-version field.
        byte[] szFirmwareVersion = null;
    	long tmpTime;
    	long theTime;
        boolean flag = false;
        
        tmpTime = System.currentTimeMillis();
        do
        {
        	theTime = (System.currentTimeMillis() - tmpTime);
            if (Protocol.BLUETOOTH_GetFirmwareVersion != null)
            {
            	szFirmwareVersion = Protocol.BLUETOOTH_GetFirmwareVersion;
                flag = true;
                break;
            }
        } while (theTime <= 5000);

        if (!flag)
        {
        	szFirmwareVersion = null;
        }
        // Cleared after every wait, successful or not, so a stale version cannot satisfy the next
        // call at once.
        Protocol.BLUETOOTH_GetFirmwareVersion = null;

        return szFirmwareVersion;
    }

	public static Result BTSetConnectAlert(boolean ConnectAlertEnable)
	{
		// CMD 0x20, PARA 0x0E. The value is 1 to enable the connect alert and 0 to disable it.
		byte[] buffer = new byte[9];
		int SettingValue = 0;
		
        try
        {
        	if (ConnectAlertEnable)
            {
        		SettingValue = 0x01;
            }
            else
            {
            	SettingValue = 0x00;
            }   
	        
	    	buffer[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        buffer[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        buffer[0x02] = 0x00;
	        buffer[0x03] = 0x51;
	        Protocol.CMD = 0x20;
	        buffer[0x04] = 0x20;
	        Protocol.PARA = 0x0E;
	        buffer[0x05] = 0x0E;
	        buffer[0x06] = (byte)SettingValue;
	        buffer[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(buffer);
	        buffer[0x08] = LRC;
	        
	        int result = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(buffer);
                result = CheckDLEACK(500);
                if (result == 0)
                {
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(buffer);
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                }
                else
                {
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0)
                    {
                        result = ResponseMSG(5000);
                        if (result == 0)
                        {
                            return Result.Success;
                        }
                        else
                        {
                            return Result.Fail;
                        }
                    }
                    else
                    {
                        return Result.Fail;
                    }
                }
            }
            
                        
        } 
        catch (Exception e)
        {
            return Result.Fail;
        }
	}



    	public static Result BTSetDisconnectButton(boolean DisconnectButtonEnable) {
        	// Each header byte is first stored in Protocol and then copied from there into the
        	// frame. The result is LL 4, HL 0, CMD 0x20 and PARA 0x10, the same layout as the
        	// literal form.
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
			send_buff = new byte[9];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x04;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x20;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x10;
			send_buff[5] = Protocol.PARA;
			// 1 when the button is enabled and 0 when not, at index 6.
			send_buff[6] = (byte) (( DisconnectButtonEnable ) ? 1:0);
			send_buff[7] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[8] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return Result.NotConnected;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			// nReturn is assigned on every branch below before the single return, so the
			// compiler's definite-assignment check passes.
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				checkResult = ResponseMSG(5000);
				if (checkResult == 0) {
					nReturn = Result.Success;
                		}
				else 	{	
					// Retry again
					BTWrite(send_buff);
                   			// Resend after an ACKed command whose response was not a success; only
                   			// the response is awaited this time.
                   			checkResult = ResponseMSG(5000);
                   			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
			}	
			else	{
				// Retry again
				BTWrite(send_buff);
                		// Resend after a missing ACK; both the ACK and a success response must
                		// then arrive.
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
                    			checkResult = ResponseMSG(5000);
                    			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
				else	{
					nReturn = Result.Fail;
				}
			}
	
			return nReturn;			

		}
		catch(Exception e) {
		}

		// Reached only when the try block throws, because every path inside it returns. The empty
		// catch drops the exception, and the caller sees Result.Fail.
		return Result.Fail;
    	}

    	public static Result BTSetPower(int PowerEnable) {
        	// CMD 0x22, PARA 0x01. PowerEnable is sent as its low byte and is not mapped to 0 or
        	// 1, so 2 reaches the device as 2.
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
			send_buff = new byte[9];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x04;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x22;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x01;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = (byte) PowerEnable;
			send_buff[7] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[8] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return Result.NotConnected;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				checkResult = ResponseMSG(5000);
				if (checkResult == 0) {
					nReturn = Result.Success;
                		}
				else 	{	
					// Retry again
					BTWrite(send_buff);
                   			checkResult = ResponseMSG(5000);
                   			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
			}	
			else	{
				// Retry again
				BTWrite(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
                    			checkResult = ResponseMSG(5000);
                    			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
				else	{
					nReturn = Result.Fail;
				}
			}
	
			return nReturn;			

		}
		catch(Exception e) {
		}

		return Result.Fail;
    	}

    	public static Result USBSetMode(int USBMode) {
        	// CMD 0x30, PARA 0x01. USBMode is narrowed to one byte at index 6.
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
			send_buff = new byte[9];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x04;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x30;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x01;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = (byte) USBMode;
			send_buff[7] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[8] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return Result.NotConnected;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				checkResult = ResponseMSG(5000);
				if (checkResult == 0) {
					nReturn = Result.Success;
                		}
				else 	{	
					// Retry again
					BTWrite(send_buff);
                   			checkResult = ResponseMSG(5000);
                   			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
			}	
			else	{
				// Retry again
				BTWrite(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
                    			checkResult = ResponseMSG(5000);
                    			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
				else	{
					nReturn = Result.Fail;
				}
			}
	
			return nReturn;			

		}
		catch(Exception e) {
		}

		return Result.Fail;
    	}

    	public static Result NFCSetPower(int PowerEnable) {
        	// CMD 0x40, PARA 0x01. PowerEnable goes out as a raw byte, as in BTSetPower.
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
			send_buff = new byte[9];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x04;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x40;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x01;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = (byte) PowerEnable;
			send_buff[7] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[8] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return Result.NotConnected;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				checkResult = ResponseMSG(5000);
				if (checkResult == 0) {
					nReturn = Result.Success;
                		}
				else 	{	
					// Retry again
					BTWrite(send_buff);
                   			checkResult = ResponseMSG(5000);
                   			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
			}	
			else	{
				// Retry again
				BTWrite(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
                    			checkResult = ResponseMSG(5000);
                    			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
				else	{
					nReturn = Result.Fail;
				}
			}
	
			return nReturn;			

		}
		catch(Exception e) {
		}

		return Result.Fail;
    	}

    	public static Result NFCEnableTagType(int TagType) {
        	// CMD 0x40, PARA 0x02. TagType is narrowed to a byte, so a tag mask wider than 8 bits
        	// loses its upper bits.
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
			send_buff = new byte[9];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x04;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x40;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x02;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = (byte) TagType;
			send_buff[7] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[8] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return Result.NotConnected;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				checkResult = ResponseMSG(5000);
				if (checkResult == 0) {
					nReturn = Result.Success;
                		}
				else 	{	
					// Retry again
					BTWrite(send_buff);
                   			checkResult = ResponseMSG(5000);
                   			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
			}	
			else	{
				// Retry again
				BTWrite(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
                    			checkResult = ResponseMSG(5000);
                    			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
				else	{
					nReturn = Result.Fail;
				}
			}
	
			return nReturn;			

		}
		catch(Exception e) {
		}

		return Result.Fail;
    	}

    	public static String NFCGetFWVersion() {
        	// A query with no data byte (LL 3, CMD 0x40, PARA 0x03). The reply text is taken from
        	// Protocol.NFC_GetFirmwareVersion by NFCFWVersion.
        	byte[] send_buff;
		String strVersion;
        	byte checkLRC;
        	int checkResult;
        	byte[] data;

		try
		{
			send_buff = new byte[8];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x03;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x40;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x03;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[7] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return null;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				// There is no ResponseMSG step: the reply's data is itself the result, and it is
				// decoded with the default charset.
				data = NFCFWVersion();
				if(data != null) {
					strVersion = new String(data, 0, data.length);
					return strVersion;
				}
				else	{
					return null;
				}
			}	
			else	{
				// Retry again
				mBluetoothChatService.write(send_buff);
                		// The resend above used write directly, without the zero preamble and 200
                		// ms pause that BTWrite adds.
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
					data = NFCFWVersion();
					if(data != null) {
						strVersion = new String(data, 0, data.length);
						return strVersion;
					}
					else	{
						return null;
					}
				}
				else	{
					return null;
				}
			}
		}
		catch(Exception e) {
		}

		// Reached only when the try block throws. Callers see null, the same value as a timeout.
		return null;
    	}

    	private static  byte[] NFCFWVersion() {
		// Polls for up to 5000 ms. Unlike the do-while pollers, the time limit is checked before
		// the field, so no check runs after the limit.
		byte[] nReturn = null;
		long start = System.currentTimeMillis ();

		// wait up to 5 seconds for the reply
    		while(true) {
			if(System.currentTimeMillis() - start > 5000) {
				break;
			}
			if(Protocol.NFC_GetFirmwareVersion != null) {
				nReturn =  Protocol.NFC_GetFirmwareVersion;
				break;
			}
		}

		// Cleared even on timeout, so a reply arriving later is left for the next poll.
		Protocol.NFC_GetFirmwareVersion = null;
		return nReturn;		
	}

    	public static Result NFCEnableAutoDetect(boolean AutoDetect) {
        	// CMD 0x40, PARA 0x04. The data byte is 1 when auto detect is on and 0 when off.
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
			send_buff = new byte[9];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x04;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x40;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x04;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = (byte) (( AutoDetect ) ? 1:0);
			send_buff[7] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[8] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return Result.NotConnected;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				checkResult = ResponseMSG(5000);
				if (checkResult == 0) {
					nReturn = Result.Success;
                		}
				else 	{	
					// Retry again
					BTWrite(send_buff);
                   			checkResult = ResponseMSG(5000);
                   			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
			}	
			else	{
				// Retry again
				BTWrite(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
                    			checkResult = ResponseMSG(5000);
                    			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
				else	{
					nReturn = Result.Fail;
				}
			}
	
			return nReturn;			

		}
		catch(Exception e) {
		}

		return Result.Fail;
    	}

    	public static byte[] NFCGetDetectInfo() {
        	// CMD 0x41, PARA 0x01, no data. The method returns the raw reply bytes from
        	// Protocol.NFC_DetectInfo, not a decoded string.
        	byte[] send_buff;
		byte[] byInfoData;
        	byte checkLRC;
        	int checkResult;
        	byte[] data;

		try
		{
			send_buff = new byte[8];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x03;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x41;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x01;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[7] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return null;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				data = NFCDetectInfo();
				if(data != null) {
					// The same array that ProcessPacketData built is returned, not a copy. It
					// holds the reply bytes that followed the result byte.
					byInfoData = data; 
		    		return byInfoData;
				}
				else	{
					return null;
				}
			}	
			else	{
				// Retry again
				mBluetoothChatService.write(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
					data = NFCDetectInfo();
					if(data != null) {
						byInfoData = data; 
						return byInfoData;
					}
					else	{
						return null;
					}
				}
				else	{
					return null;
				}
			}
		}
		catch(Exception e) {
		}

		return null;
    	}

	private static byte[] NFCDetectInfo() {
		// Polls Protocol.NFC_DetectInfo for up to 5000 ms and clears it on the way out.
		byte[] nReturn = null;
		long start = System.currentTimeMillis ();

		// wait up to 5 seconds for the reply
    		while(true) {
			if(System.currentTimeMillis() - start > 5000) {
				break;
			}
			if(Protocol.NFC_DetectInfo != null) {
				nReturn =  Protocol.NFC_DetectInfo;
				break;
			}
		}

		Protocol.NFC_DetectInfo = null;
		return nReturn;		
	}

    	public static Result NFCReadComplete() {
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
			// CMD 0x41, PARA 0x02, no data byte. This command waits for an ordinary success or
			// fail result through ResponseMSG.
			send_buff = new byte[8];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x03;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x41;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x02;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[7] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return Result.NotConnected;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				checkResult = ResponseMSG(5000);
				if (checkResult == 0) {
					nReturn = Result.Success;
                		}
				else 	{	
					// Retry again
					BTWrite(send_buff);
                   			checkResult = ResponseMSG(5000);
                   			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
			}	
			else	{
				// Retry again
				BTWrite(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
                    			checkResult = ResponseMSG(5000);
                    			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
				else	{
					nReturn = Result.Fail;
				}
			}
	
			return nReturn;			

		}
		catch(Exception e) {
		}

		return Result.Fail;
    	}

    	public static Result NFCMifareClassicSetKey(byte[] SetKey) {
		Result nReturn;
        	byte checkLRC;
        	int checkResult;
	
		// Allocated before the try, so a null SetKey throws NullPointerException to the caller
		// instead of giving Result.Fail. The frame is 8 bytes plus the key: a 6-byte key gives 14
		// bytes with LL 9.
		byte[] send_buff = new byte[8+SetKey.length];
	
		try
		{	
			send_buff[0] = 0x02;	// STX
			// HL is left at 0, so only the low 8 bits of 3 + key length are encoded in the frame.
			Protocol.LL = (byte)( 0x03+SetKey.length);
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x42;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x01;
			send_buff[5] = Protocol.PARA;
			int i;
			for(i = 0; i<SetKey.length;i++)
			{
				send_buff[6+i] = SetKey[i];
			}
			// i equals SetKey.length here, so ETX follows the last key byte and the LRC goes in
			// the final slot.
			send_buff[6+i] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[7+i] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) {
				return Result.NotConnected;
	        	}
	
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				checkResult = ResponseMSG(5000);
				if (checkResult == 0) {
					nReturn = Result.Success;
                		}
				else 	{	
					// Retry again
					BTWrite(send_buff);
                   			checkResult = ResponseMSG(5000);
                   			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
			}	
			else	{
				// Retry again
				BTWrite(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
                    			checkResult = ResponseMSG(5000);
                    			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
				else	{
					nReturn = Result.Fail;
				}
			}
	
			return nReturn;			

		}
		catch(Exception e) {
		}

		return Result.Fail;
    	}

    	public static Result NFCMifareClassicAuthenticateBlock(int AuthBlock, byte SelectTypeAB) {
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
			// A 10-byte frame with two data bytes: the key-type selector at index 6, then the
			// block number narrowed to a byte at index 7. LL is 5.
			send_buff = new byte[10];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x05;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x42;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x02;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = SelectTypeAB;
			send_buff[7] = (byte) AuthBlock;
			send_buff[8] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[9] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return Result.NotConnected;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				checkResult = ResponseMSG(5000);
				if (checkResult == 0) {
					nReturn = Result.Success;
                		}
				else 	{	
					// Retry again
					BTWrite(send_buff);
                   			checkResult = ResponseMSG(5000);
                   			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
			}	
			else	{
				// Retry again
				BTWrite(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
                    			checkResult = ResponseMSG(5000);
                    			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
				else	{
					nReturn = Result.Fail;
				}
			}
			return nReturn;			

		}
		catch(Exception e) {
		}

		return Result.Fail;
    	}

    	public static Result NFCMifareClassicAuthenticateSector(int AuthSector, byte SelectTypeAB) {
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
			// Same layout as the block authentication, but with PARA 0x03 and the sector number at
			// index 7.
			send_buff = new byte[10];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x05;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x42;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x03;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = SelectTypeAB;
			send_buff[7] = (byte) AuthSector;
			send_buff[8] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[9] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return Result.NotConnected;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				checkResult = ResponseMSG(5000);
				if (checkResult == 0) {
					nReturn = Result.Success;
                		}
				else 	{	
					// Retry again
					BTWrite(send_buff);
                   			checkResult = ResponseMSG(5000);
                   			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
			}	
			else	{
				// Retry again
				BTWrite(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
                    			checkResult = ResponseMSG(5000);
                    			if (checkResult == 0) {
						nReturn = Result.Success;
                    			}
					else	{
						nReturn = Result.Fail;
					}
				}
				else	{
					nReturn = Result.Fail;
				}
			}
	
			return nReturn;			

		}
		catch(Exception e) {
		}

		return Result.Fail;
    	}

    	public static byte[] NFCMifareClassicReadBlock(int ReadBlock) {
        	byte[] send_buff;
		byte[] byBlockData;
        	byte checkLRC;
        	int checkResult;
        	byte[] data;

		try
		{
			// CMD 0x42, PARA 0x04, with the block number as the single data byte. The block data
			// comes back through Protocol.NFC_ReadBlcok.
			send_buff = new byte[9];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x04;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x42;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x04;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = (byte) ReadBlock;
			send_buff[7] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[8] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return null;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				// The field NFCReadBlock polls is also filled by ISO15693 replies with CMD 0x45
				// and PARA 0x20, so both readers share it.
				data = NFCReadBlock();
				if(data != null) {
					byBlockData = data; 
					return byBlockData;
				}
				else	{
					return null;
				}
			}	
			else	{
				// Retry again
				mBluetoothChatService.write(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
					data = NFCReadBlock();
					if(data != null) {
						byBlockData = data; 
						return byBlockData;
					}
					else	{
						return null;
					}
				}
				else	{
					return null;
				}
			}
		}
		catch(Exception e) {
		}

		return null;
    	}

	private static byte[] NFCReadBlock() {
		// Polls Protocol.NFC_ReadBlcok for up to 5000 ms, then clears it whether or not a block
		// arrived.
		byte[] nReturn = null;
		long start = System.currentTimeMillis ();

		// wait up to 5 seconds for the reply
    		while(true) {
			if(System.currentTimeMillis() - start > 5000) {
				break;
			}
			if(Protocol.NFC_ReadBlcok != null) {
				nReturn =  Protocol.NFC_ReadBlcok;
				break;
			}
		}

		Protocol.NFC_ReadBlcok = null;
		return nReturn;		
	}

    	public static byte[] NFCMifareClassicReadSector(int ReadSector) {
        	byte[] send_buff;
		byte[] bySectorData;
        	byte checkLRC;
        	int checkResult;
        	byte[] data;

		try
		{
			// CMD 0x42, PARA 0x05. The reply is read from Protocol.NFC_ReadSector.
			send_buff = new byte[9];
			send_buff[0] = 0x02;	// STX
			Protocol.LL = 0x04;
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x42;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x05;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = (byte) ReadSector;
			send_buff[7] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[8] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return null;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				data = NFCReadSector();
				if(data != null) {
					bySectorData = data; 
					return bySectorData;
				}
				else	{
					return null;
				}
			}	
			else	{
				// Retry again
				mBluetoothChatService.write(send_buff);
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
					data = NFCReadSector();
					if(data != null) {
						bySectorData = data; 
						return bySectorData;
					}
					else	{
						return null;
					}
				}
				else	{
					return null;
				}
			}
		}
		catch(Exception e) {
		}

		return null;
    	}

	private static byte[] NFCReadSector() {
		// Same 5000 ms poll as NFCReadBlock, on the sector field.
		byte[] nReturn = null;
		long start = System.currentTimeMillis ();

		// wait up to 5 seconds for the reply
    		while(true) {
			if(System.currentTimeMillis() - start > 5000) {
				break;
			}
			if(Protocol.NFC_ReadSector != null) {
				nReturn =  Protocol.NFC_ReadSector;
				break;
			}
		}

		Protocol.NFC_ReadSector = null;
		return nReturn;		
	}

    	public static byte[] NFCTypeADataExchange(byte[] APDU) {
		byte[] byDataExchange;
        	byte checkLRC;
		// APDU.length is read outside the try, so a null APDU throws NullPointerException to the
		// caller and does not return null.
		int DataLength = APDU.length;
        	int checkResult;
	
		// 8 fixed bytes (STX, LL, HL, node, CMD, PARA, ETX, LRC) plus the APDU.
		byte[] send_buff = new byte[8+DataLength];
	
		try
		{	
			send_buff[0] = 0x02;	// STX
			Protocol.LL = (byte)( 0x03+DataLength);
			send_buff[1] = Protocol.LL;
			// Unlike the fixed setters, HL carries bits 8 and up of 3 + DataLength. A 300-byte
			// APDU gives 303, so LL is 0x2F (47) and HL is 1, in a 308-byte frame.
			Protocol.HL = (byte)((0x03+DataLength) >> 8);
			send_buff[2] = Protocol.HL;
			send_buff[3] = 0x51;	// node
			Protocol.CMD = 0x43;
			send_buff[4] = Protocol.CMD;
			Protocol.PARA = 0x01;
			send_buff[5] = Protocol.PARA;
			int i;
			for(i = 0; i<DataLength;i++)
			{
				send_buff[6+i] = APDU[i];
			}
			send_buff[6+i] = 0x03;	// ETX
			checkLRC = Protocol.LRCCalculator(send_buff);
			send_buff[7+i] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) {
				return null;
	        	}
	
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				// If the ACK came but no reply arrived within 5000 ms, execution falls out of this
				// branch to the final return null. No resend is tried on that path.
				byDataExchange = NFCGetTypeADataExchange();
				if (byDataExchange != null) {
		    			return byDataExchange;
				}
			}	
			else	{
				// Retry again
				mBluetoothChatService.write(send_buff);
                		// The resend went through write directly, with no preamble. A second
                		// missing ACK also ends at the final return null.
                		checkResult = CheckDLEACK(500);
                		if (checkResult == 0) {
					byDataExchange = NFCGetTypeADataExchange();
					if (byDataExchange != null) {
		    				return byDataExchange;
					}
				}
			}
	
		}
		catch(Exception e) {
		}

		return null;
    	}

	private static byte[] NFCGetTypeADataExchange() {
		// Polls Protocol.NFC_TypeADataExchange for up to 5000 ms and clears it on exit.
		byte[] nReturn = null;
		long start = System.currentTimeMillis ();

		// wait up to 5 seconds for the reply
    		while(true) {
			if(System.currentTimeMillis() - start > 5000) {
				break;
			}
			if(Protocol.NFC_TypeADataExchange != null) {
				nReturn =  Protocol.NFC_TypeADataExchange;
				break;
			}
		}

		Protocol.NFC_TypeADataExchange = null;
		return nReturn;		
	}


    /**
     * Static builders for the framed packets sent over mBluetoothChatService. Every frame is STX, LL
     * (low byte), HL (high byte), 0x51, CMD2, Para1, data, ETX, LRC, so its length is LL + HL*256 + 5. Each
     * builder also stores its header bytes in the static Protocol.LL, HL, CMD and PARA fields.
     * mBluetoothChatService must be set before any call; while it is null, getState throws and the
     * method returns its failure value (null, Fail or -1).
     */
	public static byte[] NFCTypeBDataExchange(byte[] APDU){
		
        //  Header 1 byte  (STX = 0x02)
        //  LL 2 byte      (Count ( Data Length + CMD 1byte + CMD 1byte ) 
        //  CMD1 1 byte    (0x51)
        //  CMD2 1 byte    (0x44)
        //  Para1 1 byte   (0x01)
        //  DATA *byte	   APDU
        //  ETX 1byte	   (ETX = 0x03)
        //  LRC 1byte
		
		int DataLength = APDU.length;
        // APDU.length was read above, before the try, so a null APDU throws to the caller. 4 + 2 +
        // 1 + 1 adds up to the 8 fixed bytes around the APDU.
        byte[] buffer = new byte[4 + 2 + 1 + 1 + DataLength];

        try
        {
            buffer[0] = 2;
            // LL counts CMD1, CMD2, Para1 and the data; what passes 255 carries into HL.
            Protocol.LL = (byte)(3 + DataLength);  
            buffer[1] = Protocol.LL;

            Protocol.HL = (byte)((3 + DataLength) >> 8);
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 68;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 1;
            buffer[5] = Protocol.PARA;
            
            //APDU Data
            int DataIndex = 0;
            for(DataIndex = 0; DataIndex < DataLength; DataIndex++){
            	buffer[6 + DataIndex] = APDU[DataIndex];
            }
            
            // DataIndex equals DataLength after the loop, so ETX sits at 6 + DataLength and the
            // LRC right after it.
            buffer[6 + DataIndex] = 3;
            
            byte LRC = Protocol.LRCCalculator(buffer);
            buffer[7 + DataIndex] = LRC; 
            
            // state 3: connected
            if (mBluetoothChatService.getState() == 3) {
                BTWrite(buffer);            
                int result = CheckDLEACK(500);
                
                if (result == 0){
	                byte[] TypeBDataExchangeBuff = NFCGetTypeBDataExchange();
	                if (TypeBDataExchangeBuff != null){
	                	return TypeBDataExchangeBuff;
	                }else{
	                	return null;
	                }
                }else{
                    // Resend without BTWrite's preamble; the reply is then polled only if this
                    // second ACK arrives.
                    mBluetoothChatService.write(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0){
 	                	byte[] TypeBDataExchangeBuff = NFCGetTypeBDataExchange();	
 	                	if (TypeBDataExchangeBuff != null){
 	                		return TypeBDataExchangeBuff;
 	                	}else{
 	                		return null;
 	                	}                	
                    }else{
                        return null;
                    }
                }
            }
            // Not connected also returns null, the same value as a timeout or a missing ACK.
            return null;            
        }
        catch (Exception ex)
        {
            return null;
        }     	
    }

	private static byte[] NFCGetTypeBDataExchange() {
		// The loop condition is the time limit itself, 5000 ms inclusive. The field is cleared on
		// exit either way.
		long start = System.currentTimeMillis();
		byte[] reply = null;
		while (System.currentTimeMillis() - start <= 5000L) {
			if(Protocol.NFC_TypeBDataExchange != null){
				reply = Protocol.NFC_TypeBDataExchange;
				break;
			}
		}
		Protocol.NFC_TypeBDataExchange = null;
		return reply;
	}
	public static Result NFCISO15693SendCommand(byte pCMD, byte[] pParameter, byte[] pResult){
		
        //  Header 1 byte  (STX = 0x02)
        //  LL 2 byte      (Count ( Data Length + CMD 1byte + CMD 1byte ) 
        //  CMD1 1 byte    (0x51)
        //  CMD2 1 byte    (0x45)
        //  Para1 1 byte   ISO15693 command
        //  DATA *byte	   request data
        //  ETX 1byte	   (ETX = 0x03)
        //  LRC 1byte		
		
		try {
			// makeSendPacket builds the frame with message type Protocol.MT_Q in the node
			// position, CMD 0x45 (69) and the ISO15693 command as PARA. It returns null when
			// pParameter is too short for that command, which is reported as Fail before anything
			// is sent.
			byte[] sendPacket = makeSendPacket(Protocol.MT_Q, (byte) 69, pCMD, pParameter);
			if (sendPacket == null)
				return Result.Fail;
			if (mBluetoothChatService.getState() == 3) {
				BTWrite(sendPacket);
				int result = CheckDLEACK(500);
				// The three read-style commands return data, so they wait on ReadPacket instead of
				// ResponseMSG. All other commands wait for the usual success or fail result.
				switch (pCMD) {
				// read block, system information, multiple block security status
				case Protocol.ISO15693Param.READ_BLOCKS:
				case Protocol.ISO15693Param.GET_SYS_INFO:
				case Protocol.ISO15693Param.GET_MULTI_SEC_STATUS:
					if (result == 0) {
						// ReadPacket waits up to 5000 ms for the field that matches pCMD. A null
						// or empty reply is Fail, and no resend is tried after an ACK.
						byte[] reply = ReadPacket((byte) 69, pCMD);
						if (reply == null || reply.length <= 0)
							return Result.Fail;
						// Copies min(pResult.length, reply.length) bytes, and the rest of pResult is
						// left as it was. A 4-byte reply into a 16-byte pResult fills index 0..3.
						for (int i = 0; i < pResult.length && i < reply.length; i++)
							pResult[i] = reply[i];
					} else {
						// Missing ACK: the frame is resent through write directly, and a second
						// ACK is required before reading.
						mBluetoothChatService.write(sendPacket);
						result = CheckDLEACK(500);
						if (result == 0) {
							byte[] reply = ReadPacket((byte) 69, pCMD);
							if (reply == null || reply.length <= 0)
								return Result.Fail;
							for (int i = 0; i < pResult.length && i < reply.length; i++)
								pResult[i] = reply[i];
						}else
							return Result.Fail;
					}
					// Read-style commands leave the switch here, after filling pResult, and reach
					// the final return Success.
					break;
				// Write, lock, select and other non-reading commands use the standard flow: a
				// result after the ACK, then one resend if needed.
				default:
					if (result == 0) {
						result = ResponseMSG(5000);
						if (result == 0)
							return Result.Success;
						BTWrite(sendPacket);
						result = ResponseMSG(5000);
						if (result == 0)
							return Result.Success;
					}else{
						BTWrite(sendPacket);
						result = CheckDLEACK(500);
						if (result == 0) {
							result = ResponseMSG(5000);
							if (result == 0)
								return Result.Success;
						}
					}
					return Result.Fail;			
				}				
			} else
				return Result.NotConnected;
				
		}catch (Exception ex) {
			return Result.Fail;
		}
		// Only the read-style commands arrive here, after pResult was filled. A null pResult would
		// already have thrown inside the try and become Result.Fail.
		return Result.Success;
	}

	private static byte[] ReadPacket(byte pCMD, byte pPara) {
		// pCMD is the frame's CMD, and only 69 is handled; pPara is the ISO15693 command. Any
		// other combination returns null at once without waiting.
		long start = System.currentTimeMillis();
		byte[] reply = null;
		while (System.currentTimeMillis() - start <= 5000L) {
			switch (pCMD) {
			case 69:
				switch (pPara) {
				case Protocol.ISO15693Param.GET_MULTI_SEC_STATUS:
					if(Protocol.NFC_MultipleBlockSecurityStatus != null){
						reply = Protocol.NFC_MultipleBlockSecurityStatus;
						// Each field is cleared as soon as it is taken, so this read consumes the
						// value and a second read waits for a new reply.
						Protocol.NFC_MultipleBlockSecurityStatus = null;
					}
					break;
				case Protocol.ISO15693Param.GET_SYS_INFO:
					if(Protocol.NFC_SysInfo	 != null){
						reply = Protocol.NFC_SysInfo;
						Protocol.NFC_SysInfo = null;
					}
					break;
				case Protocol.ISO15693Param.READ_BLOCKS:
					if(Protocol.NFC_ReadBlcok != null){
						reply = Protocol.NFC_ReadBlcok;
						Protocol.NFC_ReadBlcok = null;
					}
					break;
				default:
					return null;
				}
				break;
			default:
				return null;
			}
			// The loop keeps spinning until one of the fields holds a value or 5000 ms have
			// passed.
			if(reply !=null)
				break;
		}
		return reply;
	}

	public static Result GPSSetPower(int OnOff){
        //  Header 1 byte  (STX = 0x02)
        //  LL 2 byte      (Count ( Data Length + CMD 1byte + CMD 1byte ) 
        //  CMD1 1 byte    (0x51)
        //  CMD2 1 byte    (0x50)
        //  Para1 1 byte   (0x01)
        //  Para2 1 byte   (0 : Off, 1 : On)
        //  ETX 1byte	   (ETX = 0x03)
        //  LRC 1byte
        
        byte[] buffer = new byte[1 + 2 + 1 + 1 + 1 + 1 + 1 + 1];

        try
        {
            // A 9-byte frame: LL 4, CMD 0x50 (80), PARA 0x01, and OnOff at index 6 as one byte.
            buffer[0] = 2;
            Protocol.LL = 3 + 1;  
            buffer[1] = Protocol.LL;

            Protocol.HL = 0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 80;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 1;
            buffer[5] = Protocol.PARA;
            
            buffer[6] = (byte)OnOff;
            buffer[7] = 3; 

            byte LRC = Protocol.LRCCalculator(buffer);
            buffer[8] = LRC; 
            
            if (mBluetoothChatService.getState() == 3) {
                // BluetoothChatService.ClearBuff() is called only when switching the GPS off, and
                // before the frame is sent.
                if (OnOff == 0) {
					BluetoothChatService.ClearBuff();
				}
                BTWrite(buffer);
                int result = CheckDLEACK(500);
                if (result == 0){
                	result = ResponseMSG(5000);
                	if (result == 0)
                		return Result.Success;
                    BTWrite(buffer);
                    result = ResponseMSG(5000);
                    if (result == 0)
                		return Result.Success;
                }else{
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0) {
                        result = ResponseMSG(5000);
                        if (result == 0)
                            return Result.Success;
                    }
                }
                // Every path that did not see a success result ends here, including both resend
                // paths.
                return Result.Fail;
            } else
    			return Result.NotConnected;
            
        }
        catch (Exception ex)
        {
            return Result.Fail;
        }    	
    }
    
	public static Result GPSSetBypassData(boolean EnableDisable){

        //  Header 1 byte  (STX = 0x02)
        //  LL 2 byte      (Count ( Data Length + CMD 1byte + CMD 1byte ) 
        //  CMD1 1 byte    (0x51)
        //  CMD2 1 byte    (0x50)
        //  Para1 1 byte   (0x03)
        //  Para2 1 byte   (0 : Disalbe, 1 : Enable)
        //  ETX 1byte	   (ETX = 0x03)
        //  LRC 1byte
        
        byte[] buffer = new byte[1 + 2 + 1 + 1 + 1 + 1 + 1 + 1];

        try
        {
            // Same layout as GPSSetPower but with PARA 0x03. The boolean becomes 1 or 0 at index
            // 6.
            buffer[0] = 2;
            Protocol.LL = 3 + 1;  
            buffer[1] = Protocol.LL;

            Protocol.HL = 0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 80;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 3;
            buffer[5] = Protocol.PARA;
            
            buffer[6] = (byte)(EnableDisable ? 1 : 0);
            buffer[7] = 3; 

            byte LRC = Protocol.LRCCalculator(buffer);
            buffer[8] = LRC; 
            
            if (mBluetoothChatService.getState() == 3) {
				// ClearBuff is again called only in the disabling case, before the write.
				if (EnableDisable == false) {
					BluetoothChatService.ClearBuff();
				}
				BTWrite(buffer);
				int result = CheckDLEACK(500);
				if (result == 0) {
					result = ResponseMSG(5000);
					if (result == 0)
						return Result.Success;
					BTWrite(buffer);
					result = ResponseMSG(5000);
					if (result == 0)
						return Result.Success;
				} else {
					BTWrite(buffer);
					result = CheckDLEACK(500);
					if (result == 0) {
						result = ResponseMSG(5000);
						if (result == 0)
							return Result.Success;
					}
				}
				return Result.Fail;				
            } else 
    			return Result.NotConnected;
        }
        catch (Exception ex)
        {
            return Result.Fail;
        }    	
    }
	
	public static Result GPSReset(){
        //  Header 1 byte  (STX = 0x02)
        //  LL 2 byte      (Count ( Data Length + CMD 1byte + CMD 1byte ) 
        //  CMD1 1 byte    (0x51)
        //  CMD2 1 byte    (0x50)
        //  Para1 1 byte   (0x05)
        //  ETX 1byte	   (ETX = 0x03)
        //  LRC 1byte
        
        byte[] buffer = new byte[1 + 2 + 1 + 1 + 1 + 1 + 1];

        try
        {
            // An 8-byte frame with no data: LL 3, CMD 0x50, PARA 0x05.
            buffer[0] = 2;
            Protocol.LL = 3;  
            buffer[1] = Protocol.LL;

            Protocol.HL = 0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 80;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 5;
            buffer[5] = Protocol.PARA;
            buffer[6] = 3;             
            
            byte LRC = Protocol.LRCCalculator(buffer);            
            buffer[7] = LRC; 
            
            if (mBluetoothChatService.getState() == 3) {
				BTWrite(buffer);
				int result = CheckDLEACK(500);
				if (result == 0) {
					result = ResponseMSG(5000);
					if (result == 0)
						return Result.Success;
					BTWrite(buffer);
					result = ResponseMSG(5000);
					if (result == 0)
						return Result.Success;
				} else {
					BTWrite(buffer);
					result = CheckDLEACK(500);
					if (result == 0) {
						result = ResponseMSG(5000);
						if (result == 0)
							return Result.Success;
					}
				}
				return Result.Fail;				
            }else
    			return Result.NotConnected;
        }
        catch (Exception ex)
        {
            return Result.Fail;
        }    	
	}
	
	public static int SysGetNumberOfStoredBarcodes(){
        //  Header 1 byte  (STX = 0x02)
        //  LL 2 byte      (Count ( Data Length + CMD 1byte + CMD 1byte ) 
        //  CMD1 1 byte    (0x51)
        //  CMD2 1 byte    (0x60)
        //  Para1 1 byte   (0x01)  
        //  ETX 1byte	   (ETX = 0x03)
        //  LRC 1byte
        
        byte[] buffer = new byte[1 + 2 + 1 + 1 + 1 + 1 + 1];

        try
        {

            // A query with no data (CMD 0x60, PARA 0x01). ProcessPacketData copies reply bytes 7
            // and 8 into Protocol.GetNumberOfBarcodes, and GetNumberOfStoredBarcodes polls that
            // field.
            buffer[0] = 2;
            Protocol.LL = 3;  
            buffer[1] = Protocol.LL;

            Protocol.HL = 0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 96;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 1;
            buffer[5] = Protocol.PARA;           
            buffer[6] = 3;             
            
            byte LRC = Protocol.LRCCalculator(buffer);            
            buffer[7] = LRC; 
            
            if (mBluetoothChatService.getState() == 3) {
				BTWrite(buffer);
				int result = CheckDLEACK(500);
				if (result == 0) {
					byte[] reply = GetNumberOfStoredBarcodes();
					if (reply != null) {
						// GetNumberOfStoredBarcodes does not clear the field itself, so it is
						// cleared here once it has been read.
						Protocol.GetNumberOfBarcodes = null;
						
						int HighByte = reply[0];
						int LowByte = reply[1];
						// Java bytes are signed, and adding 256 to a negative one gives its
						// unsigned value. For example, (byte)0xF4 is -12 and becomes 244.
						if (HighByte < 0) {
							HighByte += 256;
						}
						if (LowByte < 0) {
							LowByte += 256;
						}
						Log.i("iGetLineByte1",HighByte+"");
						Log.i("isecondbyte1",LowByte+"");
						
						// high byte first
						int data =(HighByte*16*16)+ LowByte;
						
						// A reply of {0x01, 0xF4} gives 1*256 + 244 = 500. Every failure returns
						// -1, which can never be a valid count because the count is always between
						// 0 and 65535.
						return data;
					} else
						return -1;
				} else {
					// The resend uses write directly, without BTWrite's zero preamble and pause.
					mBluetoothChatService.write(buffer);
					result = CheckDLEACK(500);
					if (result == 0) {
						byte[] reply = GetNumberOfStoredBarcodes();
						if (reply != null){
							Protocol.GetNumberOfBarcodes = null;
							
							int HighByte = reply[0];
							int LowByte = reply[1];
							if (HighByte < 0) {
								HighByte += 256;
							}
							if (LowByte < 0) {
								LowByte += 256;
							}
							Log.i("iGetLineByte1",HighByte+"");
							Log.i("isecondbyte1",LowByte+"");
							
							int data =(HighByte*16*16)+ LowByte;
							
							return data;
						}else
							return -1;	
					}else
						return -1;
				}
            }else
            	return -1;
        }
        catch (Exception ex)
        {
            return -1;
        }    	
	}

	private static byte[] GetNumberOfStoredBarcodes() {
		// Polls for up to 5000 ms. Unlike the other pollers it leaves the field set, and the
		// caller clears it.
		long start = System.currentTimeMillis();
		byte[] reply = null;
		while (System.currentTimeMillis() - start <= 5000L) {
			if(Protocol.GetNumberOfBarcodes != null){
				reply = Protocol.GetNumberOfBarcodes;
				break;
			}
		}
		return reply;
	}
	
	public static int SysGetFreeMemory(){
		//  Header 1 byte  (STX = 0x02)
        //  LL 2 byte      (Count ( Data Length + CMD 1byte + CMD 1byte ) 
        //  CMD1 1 byte    (0x51)
        //  CMD2 1 byte    (0x60)
        //  Para1 1 byte   (0x02)  
        //  ETX 1byte	   (ETX = 0x03)
        //  LRC 1byte
        
        byte[] buffer = new byte[1 + 2 + 1 + 1 + 1 + 1 + 1];

        try
        {

            // CMD 0x60, PARA 0x02, no data. ProcessPacketData turns reply bytes 7 and 8 into an
            // unsigned count, high byte first, and stores it in Protocol.GetFreeMemoryAvailable.
            buffer[0] = 2;
            Protocol.LL = 3;  
            buffer[1] = Protocol.LL;

            Protocol.HL = 0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 96;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 2;
            buffer[5] = Protocol.PARA;           
            buffer[6] = 3;             
            
            byte LRC = Protocol.LRCCalculator(buffer);            
            buffer[7] = LRC; 
            
            if (mBluetoothChatService.getState() == 3 || mBluetoothChatService.getState() == 3) {
				BTWrite(buffer);
				int result = CheckDLEACK(500);
				if (result == 0) {
					result = GetFreeMemoryAvailable();
					// Only a positive value is returned. A reported 0 and a timeout both give -1.
					if (result > 0)
						return result;
				} else {
					mBluetoothChatService.write(buffer);
					result = CheckDLEACK(500);
					if (result == 0) {
						result = GetFreeMemoryAvailable();
						if (result > 0)
							return result;
					}
				}
				return -1;
            } else
            	return -1;
        }
        catch (Exception ex)
        {
            return -1;
        }    	
	}
	
	private static int GetFreeMemoryAvailable() {
		// -1 marks the field as empty. Any other value is taken, the field is set back to -1, and
		// the value is returned. The largest value that can be reported is 255*256 + 255 = 65535.
		long start = System.currentTimeMillis();		
		while (System.currentTimeMillis() - start <= 5000L) {
			if(Protocol.GetFreeMemoryAvailable != -1){
				int reply = Protocol.GetFreeMemoryAvailable;
				Protocol.GetFreeMemoryAvailable = -1;
				return reply;
			}
		}
		return -1;
	}
	public static Result SysSetResetMemory() {
        
        // Pure alias for SysResetMemory.
        return SysResetMemory();
    }
    
    public static Result SysResetMemory(){	
		//  Header 1 byte  (STX = 0x02)
        //  LL 2 byte      (Count ( Data Length + CMD 1byte + CMD 1byte ) 
        //  CMD1 1 byte    (0x51)
        //  CMD2 1 byte    (0x60)
        //  Para1 1 byte   (0x03)  
        //  ETX 1byte	   (ETX = 0x03)
        //  LRC 1byte
        
        byte[] buffer = new byte[1 + 2 + 1 + 1 + 1 + 1 + 1];

        try
        {

            // CMD 0x60, PARA 0x03, no data. The device answers with an ordinary success or fail
            // result.
            buffer[0] = 2;
            Protocol.LL = 3;  
            buffer[1] = Protocol.LL;

            Protocol.HL = 0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 96;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 3;
            buffer[5] = Protocol.PARA;           
            buffer[6] = 3;             
            
            byte LRC = Protocol.LRCCalculator(buffer);            
            buffer[7] = LRC; 
            
            if (mBluetoothChatService.getState() == 3) {
				BTWrite(buffer);
				int result = CheckDLEACK(500);
				if (result == 0) {
                	result = ResponseMSG(5000);
                	if (result == 0)
                		return Result.Success;
                    BTWrite(buffer);
                    result = ResponseMSG(5000);
                    if (result == 0)
                		return Result.Success;
                }else{
                    BTWrite(buffer);
                    result = CheckDLEACK(500);
                    if (result == 0) {
                        result = ResponseMSG(5000);
                        if (result == 0)
                            return Result.Success;
                    }
                }
				return Result.Fail;
            }else
            	return Result.NotConnected;
        }
        catch (Exception ex)
        {
            return Result.Fail;
        }    	
	}
	
	public static Result SysSetBeepVolume(int Volume){
		//  Header 1 byte  (STX = 0x02)
        //  LL 2 byte      (Count ( Data Length + CMD 1byte + CMD 1byte ) 
        //  CMD1 1 byte    (0x51)
        //  CMD2 1 byte    (0x62)
        //  Para1 1 byte   (0x05)  
        //  Para2 1 byte   (volume) 
        //  ETX 1byte	   (ETX = 0x03)
        //  LRC 1byte
        
        byte[] buffer = new byte[1 + 2 + 1 + 1 + 1 + 1 + 1 + 1];
        
        try
        {
            // A 9-byte frame: LL 4, CMD 0x62, PARA 0x05, and the volume as one byte at index 6.
            buffer[0] = 2;
            Protocol.LL = 4;  
            buffer[1] = Protocol.LL;
            Protocol.HL = 0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 98;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 5;
            buffer[5] = Protocol.PARA;
            buffer[6] = (byte)Volume;
            buffer[7] = 3;

            byte LRC = Protocol.LRCCalculator(buffer);
            buffer[8] = LRC; 
            
            if (mBluetoothChatService.getState() == 3) 
            {
                BTWrite(buffer);
                int result = CheckDLEACK(500);
                if (result == 0){
                	result = ResponseMSG(5000);
	                if (result == 0)
	                	return Result.Success;
	                BTWrite(buffer);
	                result = ResponseMSG(5000);
	                if (result == 0)
	                	return Result.Success;
                }else{
	                BTWrite(buffer);
	                result = CheckDLEACK(500);
	                if (result == 0) {
	                	result = ResponseMSG(5000);
	                	if (result == 0)
	                		return Result.Success;
	                }
                }
                return Result.Fail;
            }else
            	return Result.NotConnected;
        }
        catch (Exception ex)
        {
        	return Result.Fail;
        }
	}
	public static Result SysSetAlertCommand(int Type, int Duration, String Text1, String Text2) {
        
        // Pure alias for SysSetAlertMessage with the same arguments.
        return SysSetAlertMessage(Type, Duration, Text1, Text2);
    }
    public static Result SysSetAlertMessage(int Type, int Duration, String Text1, String Text2){
		//  Header 1 byte  (STX = 0x02)
        //  LL 2 byte      (Count ( Data Length + CMD 1byte + CMD 1byte ) 
        //  CMD1 1 byte    (0x51)
        //  CMD2 1 byte    (0x62)
        //  Para1 1 byte   (0x06)  
        //  Para2 1 byte   (beep type) 
        //  Para3 1 byte   (vibrator interval) 
        //  Text1 14 byte  (MS949, zero padded) 
        //  Text2 14 byte  (MS949, zero padded) 
        //  ETX 1byte	   (ETX = 0x03)
        //  LRC 1byte
        
        byte[] buffer = new byte[1 + 2 + 1 + 1 + 30 + 1 + 1 + 1];
        
        try
        {
            // A 38-byte frame. LL 33 counts node, CMD 0x62 and PARA 0x06 plus 30 data bytes: Type
            // at 6, Duration at 7, Text1 in 8..21 and Text2 in 22..35. ETX is at 36 and the LRC at
            // 37.
            buffer[0] = 2;
            Protocol.LL = 33;  
            buffer[1] = Protocol.LL;
            Protocol.HL = 0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 98;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 6;
            buffer[5] = Protocol.PARA;
            
            // Type and Duration are each narrowed to one byte.
            buffer[6] = (byte)Type;
            buffer[7] = (byte)Duration;
            
            String TempStr = null;
            byte []TempByte = null;
            
            try {
				// A null Text1 throws NullPointerException, which this catch does not handle, so
				// the outer catch returns Result.Fail. In the first getBytes, characters that
				// MS949 cannot encode are replaced with the charset's replacement byte.
				TempStr = new String(Text1.getBytes("MS949"), "MS949");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				// If the charset were unsupported, TempStr would still be null here. This line
				// would then throw NullPointerException, ending in Result.Fail.
				TempByte = TempStr.getBytes("MS949");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			// a negative byte starts a two-byte character, which is never split
			try {
				// For more than 13 bytes, up to 13 are copied and two-byte characters are kept
				// whole. A lead byte at position 12 would need a 14th byte, so a 0 is written
				// there and copying stops. For 16 ASCII bytes, positions 0..12 go to buffer 8..20
				// and buffer 21 stays 0.
				if(TempByte.length>13){
					int temp = 0;
					for(temp=0; temp<13;temp++){
						if(TempByte[temp]<0){
							if(temp>11){
								buffer[8+temp] = 0;
								break;
							}else{
								buffer[8+temp] = TempByte[temp];
								temp++;
								buffer[8+temp] = TempByte[temp];
							}
						}else{
							buffer[8+temp] = TempByte[temp];
						}
					}
					buffer[9+temp] = 0;
				}else if(TempByte.length==13){
					// Exactly 13 bytes follow the same rules as the longer case: at most 13 bytes,
					// and no two-byte character is split at the end.
					int temp = 0;
					for(temp=0; temp<13;temp++){
						if(TempByte[temp]<0){
							if(temp>11){
								buffer[8+temp] = 0;
								break;
							}else{
								buffer[8+temp] = TempByte[temp];
								temp++;
								buffer[8+temp] = TempByte[temp];
							}
						}else{
							buffer[8+temp] = TempByte[temp];
						}
					}
					buffer[9+temp] = 0;
				}else{
					// For shorter text every byte is copied and the rest of the 14-byte field is
					// zero. A lead byte in the last position would index past TempByte; that
					// exception is caught below and the whole field is zeroed.
					int temp = 0;
					for(temp=0; temp<TempByte.length;temp++){
						if(TempByte[temp]<0){
							buffer[8+temp] = TempByte[temp];
							temp++;
							buffer[8+temp] = TempByte[temp];
						}else{
							buffer[8+temp] = TempByte[temp];
						}
					}
					for(int temp2=temp; temp2<14;temp2++){
						buffer[9+temp2] = 0;
					}
				}
			} catch (Exception e) {
				// Any failure while copying Text1 leaves its 14 bytes as zeros. The command is
				// still sent.
				for(int temp2=0; temp2<14;temp2++){
					buffer[8+temp2] = 0;
				}
			}
			
			try {
				// Text2 gets the same null handling, encoding, truncation and zero-fill rules as
				// Text1, written at offset 22.
				TempStr = new String(Text2.getBytes("MS949"), "MS949");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				TempByte = TempStr.getBytes("MS949");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}			
            
			try {
				if(TempByte.length>13){
					int temp3 = 0;
					for(temp3=0; temp3<13;temp3++){
						if(TempByte[temp3]<0){
							if(temp3>11){
								buffer[22+temp3] = 0;
								break;
							}else{
								buffer[22+temp3] = TempByte[temp3];
								temp3++;
								buffer[22+temp3] = TempByte[temp3];
							}
						}else{
							buffer[22+temp3] = TempByte[temp3];
						}
					}
					buffer[23+temp3] = 0;
				}else if(TempByte.length==13){
					int temp3 = 0;
					for(temp3=0; temp3<13;temp3++){
						if(TempByte[temp3]<0){
							if(temp3>11){
								buffer[22+temp3] = 0;
								break;
							}else{
								buffer[22+temp3] = TempByte[temp3];
								temp3++;
								buffer[22+temp3] = TempByte[temp3];
							}
						}else{
							buffer[22+temp3] = TempByte[temp3];
						}
					}
					buffer[23+temp3] = 0;
				}else{
					int temp3 = 0;
					for(temp3=0; temp3<TempByte.length;temp3++){
						if(TempByte[temp3]<0){
							buffer[22+temp3] = TempByte[temp3];
							temp3++;
							buffer[22+temp3] = TempByte[temp3];
						}else{
							buffer[22+temp3] = TempByte[temp3];
						}
					}
					for(int temp2=temp3; temp2<14;temp2++){
						buffer[23+temp2] = 0;
					}
				}
			} catch (Exception e) {
				for(int temp2=0; temp2<14;temp2++){
					buffer[22+temp2] = 0;
				}
			}
            
            // ETX is written after both text fields, so it replaces the 0 that the short-Text2
            // padding loop stores at index 36.
            buffer[22 + 14] = 3;

            byte LRC = Protocol.LRCCalculator(buffer);
            buffer[23 + 14] = LRC; 
            
            // Same connection test, ACK, response and single resend as the fixed setters, applied
            // to the 38-byte frame.
            if (mBluetoothChatService.getState() == 3) 
            {
                BTWrite(buffer);
                int result = CheckDLEACK(500);
                if (result == 0){
                	result = ResponseMSG(5000);
                	if (result == 0)
                		return Result.Success;
	                BTWrite(buffer);
	                result = ResponseMSG(5000);
	                if (result == 0)
	                	return Result.Success;
                }else{
	                BTWrite(buffer);
	                result = CheckDLEACK(500);
	                if (result == 0) {
	                	result = ResponseMSG(5000);
	                	if (result == 0)
	                		return Result.Success;
	                }
                }
                return Result.Fail;
            } else
            	return Result.NotConnected;
        }
        catch (Exception ex)
        {
        	return Result.Fail;
        }
	}



	public static Result SysSetAlertMessageEx(int BeepType, int VibratorInterval, String FirstLine, String SecondLine, String ThirdLine, String FourthLine) {
		// A 90-byte frame: header at 0..5, BeepType at 6, VibratorInterval at 7, four 20-byte
		// lines at 8, 28, 48 and 68, ETX at 88 and LRC at 89. LL 0x55 (85) counts node, CMD 0x62,
		// PARA 0x07 and the 82 data bytes.
		byte[] buffer = new byte[(10 + 4*20)];

		String FirstLineRecode = null;
		byte[] FirstLineByte = null;

		String SecondLineRecode = null;
		byte[] SecondLineByte = null;

		String ThirdLineRecode = null;
		byte[] ThirdLineByte = null;

		String FourthLineRecode = null;
		byte[] FourthLineByte = null;

		// Every slot starts at 0, so any byte that a line does not write is sent as 0.
		for(int i = 0; i < buffer.length; i++){
			buffer[i] = 0;
		}
		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = 0x55;
			buffer[1] = Protocol.LL;
			Protocol.HL = 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = 0x62;
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = 0x07;
			buffer[5] = Protocol.PARA;
			buffer[6] = (byte)BeepType;
			buffer[7] = (byte)VibratorInterval;
			//Message 1 Line

			try
			{
				// A null line throws NullPointerException, which these
				// UnsupportedEncodingException handlers do not catch. The outer catch then returns
				// Result.Fail before anything is sent.
				FirstLineRecode = new String(FirstLine.getBytes("MS949"), "MS949");
			}

			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}

			try
			{
				FirstLineByte = FirstLineRecode.getBytes("MS949");
			}

			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}

			//Message 2 Line

			try
			{
				SecondLineRecode = new String(SecondLine.getBytes("MS949"), "MS949");
			}

			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}

			try
			{
				SecondLineByte = SecondLineRecode.getBytes("MS949");
			}

			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}

			//Message 3 Line

			try
			{
				ThirdLineRecode = new String(ThirdLine.getBytes("MS949"), "MS949");
			}

			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}

			try
			{
				ThirdLineByte = ThirdLineRecode.getBytes("MS949");
			}

			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}

			//Message 4 Line

			try
			{
				FourthLineRecode = new String(FourthLine.getBytes("MS949"), "MS949");
			}

			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}

			try
			{
				FourthLineByte = FourthLineRecode.getBytes("MS949");
			}

			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}


			try
			{
				// Each line is fitted to a width budget. A two-byte character counts 16, a
				// printable single byte (0x20 and up) counts 10, and copying stops once the total
				// reaches 0x80 (128). So seven two-byte characters fit (112) and an eighth (128)
				// is dropped.
				int FixelKOR = 0x00;
				int FixelENG = 0x00;
				int FixelSum = 0x00;

				// Bytes are copied to the same offset they have in the input. A control byte
				// (non-negative but below 0x20) is skipped, leaves a 0 in its slot and costs no
				// width.
				for	(int i = 0; i < FirstLineByte.length; i++)
				{
					if(FirstLineByte[i] < 0)
					{
						FixelKOR++;
						FixelSum = (FixelKOR * 16) + (FixelENG * 10);

						if(FixelSum >= 0x80)
						{
							break;
						}

						else
						{
							buffer[8+i] = FirstLineByte[i];
							//KOR
							buffer[9+i] = FirstLineByte[i+1];
							// This skips the trail byte just copied. A lead byte as the last input
							// byte makes FirstLineByte[i+1] throw, and the catch below zeroes the
							// whole line.
							i++;
						}
					}

					else if(FirstLineByte[i] >= 0x20)
					{
						FixelENG++;
						FixelSum = (FixelKOR * 16) + (FixelENG * 10);

						if(FixelSum >= 0x80)
						{
							// A single byte that takes the total to 130 is still kept. That
							// happens with 13 ASCII characters, or with five two-byte and five
							// single-byte characters (80 + 50). A total of 128 or 132 ends the
							// line without that byte, for example three two-byte characters and
							// eight single bytes (48 + 80).
							if(FixelENG == 13 || FixelSum == 130)
							{
								buffer[8+i] = FirstLineByte[i];
								i++;
								break;
							}

							else
							{
								break;
							}
						}

						else
						{
							//ENG
							buffer[8+i]=FirstLineByte[i];
						}
					}
				}
			}

			catch(Exception e)
			{
				// A failed copy zeroes this line's 20 bytes; the other lines are not affected.
				for(int i = 0; i < 20; i++)
				{
					buffer[8+i] = 0;
				}
			}

			// Second line, with the same width rules, written at offset 28.
			try
			{
				int FixelKOR = 0x00;
				int FixelENG = 0x00;
				int FixelSum = 0x00;

				for (int i = 0; i < SecondLineByte.length; i++)
				{
					if (SecondLineByte[i] < 0)
					{
						FixelKOR++;
						FixelSum = (FixelKOR * 16) + (FixelENG * 10);

						if (FixelSum >= 0x80)
						{
							break;
						}
						else
						{
							//KOR
							buffer[28 + i] = SecondLineByte[i];
							buffer[29 + i] = SecondLineByte[i + 1];
							i++;
						}
					}
					else if (SecondLineByte[i] >= 0x20)
					{
						FixelENG++;
						FixelSum = (FixelKOR * 16) + (FixelENG * 10);

						if (FixelSum >= 0x80)
						{
							if (FixelENG == 13 || FixelSum == 130)
							{
								buffer[28 + i] = SecondLineByte[i];
								i++;
								break;
							}
							else
							{
								break;
							}
						}

						else
						{
							//ENG
							buffer[28+i]=SecondLineByte[i];
						}
					}
				}
			}

			catch(Exception e)
			{
				for(int i = 0; i < 20; i++)
				{
					buffer[28+i] = 0;
				}
			}


			// Third line, same rules, written at offset 48.
			try
			{
				int FixelKOR = 0x00;
				int FixelENG = 0x00;
				int FixelSum = 0x00;

				for	(int i = 0; i < ThirdLineByte.length; i++)
				{
					if(ThirdLineByte[i] < 0)
					{
						FixelKOR++;
						FixelSum = (FixelKOR * 16) + (FixelENG * 10);

						if(FixelSum >= 0x80)
						{
							break;
						}

						else
						{
							//KOR
							buffer[48+i] = ThirdLineByte[i];
							buffer[49+i] = ThirdLineByte[i+1];
							i++;
						}
					}

					else if(ThirdLineByte[i] >= 0x20)
					{
						FixelENG++;
						FixelSum = (FixelKOR * 16) + (FixelENG * 10);

						if(FixelSum >= 0x80)
						{
							if(FixelENG == 13 || FixelSum == 130)
							{
								buffer[48+i] = ThirdLineByte[i];
								i++;
								break;
							}

							else
							{
								break;
							}
						}

						else
						{
							//ENG
							buffer[48+i]=ThirdLineByte[i];
						}
					}
				}
			}

			catch(Exception e)
			{
				for(int i = 0; i < 20; i++)
				{
					buffer[48+i] = 0;
				}
			}

			// Fourth line, same rules, written at offset 68. Its 20 bytes end just before ETX at
			// 88.
			try
			{
				int FixelKOR = 0x00;
				int FixelENG = 0x00;
				int FixelSum = 0x00;

				for	(int i = 0; i < FourthLineByte.length; i++)
				{
					if(FourthLineByte[i] < 0)
					{
						FixelKOR++;
						FixelSum = (FixelKOR * 16) + (FixelENG * 10);

						if(FixelSum >= 0x80)
						{
							break;
						}

						else
						{
							//KOR
							buffer[68+i] = FourthLineByte[i];
							buffer[69+i] = FourthLineByte[i+1];
							i++;
						}
					}

					else if(FourthLineByte[i] >= 0x20)
					{
						FixelENG++;
						FixelSum = (FixelKOR * 16) + (FixelENG * 10);

						if(FixelSum >= 0x80)
						{
							if(FixelENG == 13 || FixelSum == 130)
							{
								buffer[68+i] = FourthLineByte[i];
								i++;
								break;
							}

							else
							{
								break;
							}
						}

						else
						{
							//ENG
							buffer[68+i]=FourthLineByte[i];
						}
					}
				}
			}

			catch(Exception e)
			{
				for(int i = 0; i < 20; i++)
				{
					buffer[68+i] = 0;
				}
			}

			// ETX and the LRC go in only after all four lines are filled, so the checksum covers
			// the final text bytes.
			buffer[88] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[89] = LRC;

			// Sent with the standard rules: an ACK within 500 ms, a result within 5000 ms, and one
			// resend.
			if(mBluetoothChatService.getState() != 3)
			{
				return Result.NotConnected;
			}

			else
			{
				BTWrite(buffer);

				int result = CheckDLEACK(500);

				if(result == 0)
				{
					result = ResponseMSG(5000);

					if(result == 0)
					{
						return Result.Success;
					}

					else
					{
						BTWrite(buffer);

						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							return Result.Fail;
						}
					}
				}

				else
				{
					BTWrite(buffer);

					result = CheckDLEACK(500);

					if(result == 0)
					{
						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							return Result.Fail;
						}
					}

					else
					{
						return Result.Fail;
					}
				}
			}
		}

		catch (Exception e)
		{
			return Result.Fail;
		}
	}


	//
	// SysSetDateTime
	//

	public static Result SysSetDateTime(String Datetime)
	{
		// A 22-byte frame. LL 0x11 (17) counts node, CMD 0x64, PARA 0x02 and the 14 date-time
		// bytes at 6..19; ETX is at 20 and the LRC at 21.
		byte[] buffer = new byte[(8+14)];

		try
		{
			// The string is encoded with the platform default charset. If it is shorter than 14
			// bytes, a copy below throws ArrayIndexOutOfBoundsException and Result.Fail is
			// returned; bytes after the 14th are ignored. A null string also ends as Fail.
			byte[] DatetimeBuff = Datetime.getBytes();

			//for send
			buffer[0] = 2;
			Protocol.LL = 0x11;
			buffer[1] = Protocol.LL;
			Protocol.HL = 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = 0x64;
			buffer[4] = Protocol.CMD;

			//Parameter
			Protocol.PARA = 0x02;
			buffer[5] = Protocol.PARA;

			//Datetime, first 14 bytes
			buffer[6] = DatetimeBuff[0];
			buffer[7] = DatetimeBuff[1];
			buffer[8] = DatetimeBuff[2];
			buffer[9] = DatetimeBuff[3];
			buffer[10] = DatetimeBuff[4];
			buffer[11] = DatetimeBuff[5];
			buffer[12] = DatetimeBuff[6];
			buffer[13] = DatetimeBuff[7];
			buffer[14] = DatetimeBuff[8];
			buffer[15] = DatetimeBuff[9];
			buffer[16] = DatetimeBuff[10];
			buffer[17] = DatetimeBuff[11];
			buffer[18] = DatetimeBuff[12];
			buffer[19] = DatetimeBuff[13];

			//EndCode
			buffer[20] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[21] = LRC;

			if(mBluetoothChatService.getState() != 3)
			{
				return Result.NotConnected;
			}

			else
			{
				BTWrite(buffer);

				int result = CheckDLEACK(500);

				if(result == 0)
				{
					result = ResponseMSG(5000);

					if(result == 0)
					{
						return Result.Success;
					}

					else
					{
						BTWrite(buffer);

						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							return Result.Fail;
						}
					}
				}

				else
				{
					// ACK missing: the frame is resent, and both the ACK and a success result are
					// required.
					BTWrite(buffer);
					result = CheckDLEACK(500);

					if(result == 0)
					{
						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							//Result Fail
							return Result.Fail;
						}
					}

					else
					{
						//Result Fail
						return Result.Fail;
					}
				}
			}
		}

		catch (Exception e)
		{
			return Result.Fail;
		}
	}

	//
	// SysSetDateTimeFirst
	//

	public static Result SysSetDateTimeFirst(String Datetime)
	{
		// Builds and sends exactly the same bytes as SysSetDateTime (CMD 0x64, PARA 0x02), with
		// the same length rules and retries.
		byte[] buffer = new byte[(8+14)];

		try
		{
			byte[] DatetimeBuff = Datetime.getBytes();

			//for send
			buffer[0] = 2;
			Protocol.LL = 0x11;
			buffer[1] = Protocol.LL;
			Protocol.HL = 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = 0x64;
			buffer[4] = Protocol.CMD;

			//Parameter
			Protocol.PARA = 0x02;
			buffer[5] = Protocol.PARA;

			//Datetime, first 14 bytes
			buffer[6] = DatetimeBuff[0];
			buffer[7] = DatetimeBuff[1];
			buffer[8] = DatetimeBuff[2];
			buffer[9] = DatetimeBuff[3];
			buffer[10] = DatetimeBuff[4];
			buffer[11] = DatetimeBuff[5];
			buffer[12] = DatetimeBuff[6];
			buffer[13] = DatetimeBuff[7];
			buffer[14] = DatetimeBuff[8];
			buffer[15] = DatetimeBuff[9];
			buffer[16] = DatetimeBuff[10];
			buffer[17] = DatetimeBuff[11];
			buffer[18] = DatetimeBuff[12];
			buffer[19] = DatetimeBuff[13];

			//EndCode
			buffer[20] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[21] = LRC;

			if(mBluetoothChatService.getState() != 3)
			{
				return Result.NotConnected;
			}

			else
			{
				BTWrite(buffer);

				int result = CheckDLEACK(500);

				if(result == 0)
				{
					result = ResponseMSG(5000);

					if(result == 0)
					{
						return Result.Success;
					}

					else
					{
						BTWrite(buffer);

						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							return Result.Fail;
						}
					}
				}

				else
				{
					BTWrite(buffer);
					result = CheckDLEACK(500);

					if(result == 0)
					{
						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							//Result Fail
							return Result.Fail;
						}
					}

					else
					{
						//Result Fail
						return Result.Fail;
					}
				}
			}
		}

		catch (Exception e)
		{
			return Result.Fail;
		}
	}

	//
	// SysGetBatteryStatus
	//

	public static int SysGetBatteryStatus()
	{
		// An 8-byte query with CMD 0x64 and PARA 0x03. ProcessPacketData stores reply byte 7 in
		// Protocol.GetBattery, and GetBattery polls that field.
		byte[] buffer = new byte[(7+1)];

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = 0x03;
			buffer[1] = Protocol.LL;
			Protocol.HL = 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = 0x64;
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = 0x03;
			buffer[5] = Protocol.PARA;
			//EndCode
			buffer[6] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;

			if(mBluetoothChatService.getState() != 3)
			{
				return -1;
			}

			else if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(buffer);

				int result = CheckDLEACK(500);

				if(result == 0)
				{
					int GetBattery = GetBattery();

					// Only values above 0 are returned. A reported 0 and a timeout both give -1.
					if(GetBattery > 0)
					{
						return GetBattery;
					}

					else
					{
						return -1;
					}
				}

				else
				{
					// The resend uses write directly, without the zero preamble.
					mBluetoothChatService.write(buffer);

					result = CheckDLEACK(500);

					if(result == 0)
					{
						int GetBattery = GetBattery();

						if(GetBattery > 0)
						{
							return GetBattery;
						}

						else
						{
							return -1;
						}
					}

					else
					{
						return -1;
					}
				}
			}

			else
			{
				return -1;
			}
		}

		catch (Exception e)
		{
			return -1;
		}
	}

	private static int GetBattery()
	{
		int timeout = 0;
		// -1 is returned when nothing usable arrives within 5000 ms.
		int GetBattery = -1;
		long tick = System.currentTimeMillis();

		// Busy-wait up to 5 seconds for the battery response
		while(true)
		{
			if(System.currentTimeMillis() - tick > 5000)
			{
				break;
			}

			// Any value of 0 or more counts as an answer; -1 marks an empty field.
			// ProcessPacketData stores the signed byte, so only replies of 0..127 pass this test.
			if(Protocol.GetBattery >= 0)
			{
				GetBattery = Protocol.GetBattery;
				break;
			}

			if(timeout > 50000)
			{
				break;
			}
		}

		// Reset so that the next query waits for a fresh value.
		Protocol.GetBattery = -1;
		return GetBattery;
	}


	//
	// SysGetDeviceFirstFWVersion
	//

	public static String SysGetDeviceFirstFWVersion()
	{
		// Sends the same query bytes as SysGetDeviceFWVersion (CMD 0x64, PARA 0x04), but after a
		// 3000 ms pause and without waiting for the DLE ACK.
		byte[] buffer = new byte[(7+1)];

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = 0x03;
			buffer[1] = Protocol.LL;
			Protocol.HL = 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = 0x64;
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = 0x04;
			buffer[5] = Protocol.PARA;
			//EndCode
			buffer[6] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;

			if(mBluetoothChatService.getState() != 3)
			{
				return null;
			}

			else if(mBluetoothChatService.getState() == 3)
			{
				try
				{
					Thread.sleep(3000); //3000ms 지연
				}
				catch (InterruptedException e)
				{

				}

				// Only one write is made; there is no resend on this path.
				BTWrite(buffer);

				byte[] GETDeviceFWVersion = GetDeviceFWVersion();

				// Clearing the ACK flag after the wait stops an ACK raised by this write from
				// being taken as the ACK of the next command.
				Protocol.CheckDLEACK = false;

				// If no version came within 5000 ms, GETDeviceFWVersion is null and this line
				// throws. The catch turns that into a null return.
				String FWVersionStr = new String(GETDeviceFWVersion, 0, GETDeviceFWVersion.length);

				return FWVersionStr;
			}

			else
			{
				return null;
			}
		}

		catch (Exception e)
		{
			return null;
		}
	}



	//
	// SysGetDeviceFWVersion
	//

	public static String SysGetDeviceFWVersion()
	{
		// The standard query flow for the device firmware version. After the ACK,
		// GetDeviceFWVersion polls Protocol.SYSTEM_GetDeviceFirmwareVersion, which
		// ProcessPacketData fills for CMD 0x64 and PARA 0x04.
		byte[] buffer = new byte[(7+1)];

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = 0x03;
			buffer[1] = Protocol.LL;
			Protocol.HL = 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = 0x64;
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = 0x04;
			buffer[5] = Protocol.PARA;
			//EndCode
			buffer[6] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;

			if(mBluetoothChatService.getState() != 3)
			{
				return null;
			}

			else if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(buffer);

				int result = CheckDLEACK(500);


				if(result == 0)
				{
					byte[] GETDeviceFWVersion = GetDeviceFWVersion();


					if(GETDeviceFWVersion != null)
					{
						// The version bytes are decoded with the platform default charset.
						String FWVersionStr = new String(GETDeviceFWVersion, 0, GETDeviceFWVersion.length);

						return FWVersionStr;
					}

					else
					{
						return null;
					}
				}

				else
				{
					// Resend via write directly, then a second ACK wait.
					mBluetoothChatService.write(buffer);

					result = CheckDLEACK(500);

					if(result == 0)
					{
						byte[] GETDeviceFWVersion = GetDeviceFWVersion();


						if(GETDeviceFWVersion != null)
						{
							String FWVersionStr = new String(GETDeviceFWVersion, 0, GETDeviceFWVersion.length);

							return FWVersionStr;
						}

						else
						{
							return null;
						}
					}

					else
					{
						return null;
					}
				}
			}

			else
			{
				return null;
			}
		}

		catch (Exception e)
		{
			return null;
		}
	}

	private static byte[] GetDeviceFWVersion()
	{
		// Polls Protocol.SYSTEM_GetDeviceFirmwareVersion for up to 5000 ms.
		byte[] DeviceFirmwareVersion = null;
		long tick = System.currentTimeMillis();

		// Busy-wait up to 5 seconds for the firmware version response
		while(true)
		{
			if(System.currentTimeMillis() - tick > 5000)
			{
				break;
			}

			if(Protocol.SYSTEM_GetDeviceFirmwareVersion != null)
			{
				DeviceFirmwareVersion = Protocol.SYSTEM_GetDeviceFirmwareVersion;
				break;
			}
		}

		// Cleared after each wait, so both firmware-version getters start from null.
		Protocol.SYSTEM_GetDeviceFirmwareVersion = null;
		return DeviceFirmwareVersion;
	}


	//
	// SysGetDeviceSerialNumber
	//

	public static String SysGetDeviceSerialNumber()
	{
		// CMD 0x64, PARA 0x05, no data. The serial-number bytes come from
		// Protocol.SYSTEM_GetDeviceSerialNumber.
		byte[] buffer = new byte[(7+1)];

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = 0x03;
			buffer[1] = Protocol.LL;
			Protocol.HL = 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = 0x64;
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = 0x05;
			buffer[5] = Protocol.PARA;
			//EndCode
			buffer[6] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;

			if(mBluetoothChatService.getState() != 3)
			{
				return null;
			}

			else if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(buffer);

				int result = CheckDLEACK(500);

				if(result == 0)
				{
					byte[] GETDeviceSerialNumber = DeviceGetSerialNumber();

					if(GETDeviceSerialNumber != null)
					{
						String SerialNumberStr = new String(GETDeviceSerialNumber, 0, GETDeviceSerialNumber.length);

						return SerialNumberStr;
					}

					else
					{
						return null;
					}
				}

				else
				{
					mBluetoothChatService.write(buffer);

					result = CheckDLEACK(500);

					if(result == 0)
					{
						byte[] GETDeviceSerialNumber = DeviceGetSerialNumber();

						if(GETDeviceSerialNumber != null)
						{
							String SerialNumberStr = new String(GETDeviceSerialNumber, 0, GETDeviceSerialNumber.length);

							return SerialNumberStr;
						}

						else
						{
							return null;
						}
					}

					else
					{
						return null;
					}
				}
			}

			else
			{
				return null;
			}
		}

		catch (Exception e)
		{
			return null;
		}
	}

	private static byte[] DeviceGetSerialNumber()
	{
		// Same 5000 ms poll-and-clear pattern as GetDeviceFWVersion, but on the serial-number
		// field.
		byte[] DeviceSerialNumber = null;
		long tick = System.currentTimeMillis();

		// Busy-wait up to 5 seconds for the serial number response
		while(true)
		{
			if(System.currentTimeMillis() - tick > 5000)
			{
				break;
			}

			if(Protocol.SYSTEM_GetDeviceSerialNumber != null)
			{
				DeviceSerialNumber = Protocol.SYSTEM_GetDeviceSerialNumber;
				break;
			}
		}

		Protocol.SYSTEM_GetDeviceSerialNumber = null;
		return DeviceSerialNumber;
	}
	//
	// SysSetButtonLock
	//

	public static Result SysSetButtonLock(boolean ButtonLock)
	{
		byte[] buffer = new byte[(7+2)];
		// true sends 1 at index 6, in a frame with CMD 0x64, PARA 0x06 and LL 4.
		int ButtonEnable = ButtonLock ? 1 : 0;

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = 0x04;
			buffer[1] = Protocol.LL;
			Protocol.HL = 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = 0x64;
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = 0x06;
			buffer[5] = Protocol.PARA;
			buffer[6] = (byte)ButtonEnable;
			//EndCode
			buffer[7] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;

			if(mBluetoothChatService.getState() != 3)
			{
				return Result.NotConnected;
			}

			else
			{
				BTWrite(buffer);

				int result = CheckDLEACK(500);

				if(result == 0)
				{
					result = ResponseMSG(5000);

					if(result == 0)
					{
						return Result.Success;
					}

					else
					{
						BTWrite(buffer);

						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							return Result.Fail;
						}
					}
				}

				else
				{
					BTWrite(buffer);
					result = CheckDLEACK(500);

					if(result == 0)
					{
						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							//Result Fail
							return Result.Fail;
						}
					}

					else
					{
						//Result Fail
						return Result.Fail;
					}
				}
			}
		}

		catch (Exception e)
		{
			return Result.Fail;
		}
	}

	//
	// SysSetAutoEXIT
	//

	public static Result SysSetAutoEXIT(boolean AutoEXITEnable)
	{
		byte[] buffer = new byte[(7+2)];
		// CMD 0x64, PARA 0x08. The data byte is 1 when auto exit is enabled.
		int APEnable = AutoEXITEnable ? 1 : 0;

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = 0x04;
			buffer[1] = Protocol.LL;
			Protocol.HL = 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = 0x64;
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = 0x08;
			buffer[5] = Protocol.PARA;
			buffer[6] = (byte)APEnable;
			//EndCode
			buffer[7] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;

			if(mBluetoothChatService.getState() != 3)
			{
				return Result.NotConnected;
			}

			else
			{
				BTWrite(buffer);

				int result = CheckDLEACK(500);

				if(result == 0)
				{
					result = ResponseMSG(5000);

					if(result == 0)
					{
						return Result.Success;
					}

					else
					{
						BTWrite(buffer);

						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							return Result.Fail;
						}
					}
				}

				else
				{
					BTWrite(buffer);
					result = CheckDLEACK(500);

					if(result == 0)
					{
						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							//Result Fail
							return Result.Fail;
						}
					}

					else
					{
						//Result Fail
						return Result.Fail;
					}
				}
			}
		}

		catch (Exception e)
		{
			return Result.Fail;
		}
	}

	//
	// SysSetDisplayFormat
	//

	public static Result SysSetDisplayFormat(int DisplayFormat)
	{
		// CMD 0x64, PARA 0x0A. The format code is sent as one byte.
		byte[] buffer = new byte[(7+2)];

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = 0x04;
			buffer[1] = Protocol.LL;
			Protocol.HL = 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = 0x64;
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = 0x0a;
			buffer[5] = Protocol.PARA;
			buffer[6] = (byte)DisplayFormat;
			//EndCode
			buffer[7] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;

			if(mBluetoothChatService.getState() != 3)
			{
				return Result.NotConnected;
			}

			else
			{
				BTWrite(buffer);

				int result = CheckDLEACK(500);

				if(result == 0)
				{
					result = ResponseMSG(5000);

					if(result == 0)
					{
						return Result.Success;
					}

					else
					{
						BTWrite(buffer);

						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
				}

				else
				{
					BTWrite(buffer);
					result = CheckDLEACK(500);

					if(result == 0)
					{
						result = ResponseMSG(5000);

						if(result == 0)
						{
							return Result.Success;
						}

						else
						{
							//Result Fail
							return Result.Fail;
						}
					}

					else
					{
						//Result Fail
						return Result.Fail;
					}
				}
			}
		}

		catch (Exception e)
		{
			return Result.Fail;
		}
	}


    
    private static int GetScannerType()
	{
		// Waits up to 3000 ms, shorter than the other pollers. Only a positive type counts, and it
		// is also copied to Protocol.ScannerType. On timeout Type becomes -1 and ScannerType is
		// left unchanged.
		long tick = System.currentTimeMillis();
		int Type = 0;
		while(true)
		{
			if((System.currentTimeMillis() - tick) > 3000)
			{
				Type = -1;
				break;
			}
			if(Protocol.GetScannerType > 0)
			{
				Type = Protocol.GetScannerType;
				Protocol.ScannerType = Protocol.GetScannerType;
				break;
			}
		}
		// Reset to -1 on every exit, so ProcessPacketData's next value is the only thing that can
		// end the next wait.
		Protocol.GetScannerType = -1;
		return Type;
	}
	
	public static int SysGetScannerType()
	{
		// An 8-byte query with CMD 100 (0x64) and PARA 14 (0x0E). ProcessPacketData stores reply
		// byte 7 in Protocol.GetScannerType.
		byte[] Command = new byte[8];
		try
		{
			// Frame: start, length low, length high, device, command, parameter, [data], end, LRC
			Command[0] = 2;
			Protocol.LL = 3;
			Command[1] = Protocol.LL;
			Protocol.HL = 0x00;
			Command[2] = Protocol.HL;
			Command[3] = 81;
			Protocol.CMD = 100;
			Command[4] = 100;
			Protocol.PARA = 14;
			Command[5] = Protocol.PARA;
			Command[6] = 3;
			Command[7] = Protocol.LRCCalculator(Command);
			
			if (mBluetoothChatService.getState() == 3) 
			{
	    		BTWrite(Command);
		    	int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		int result = GetScannerType();
		    		if(result > 0)
		    		{
		    			return result;
		    		}
		    		else
		    		{
		    			return -1;
		    		}
		    	}
		        else//NACK
		        {
		        	// Resend via write directly, without the zero preamble.
		        	mBluetoothChatService.write(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
						int result = GetScannerType();
						if(result > 0)
						{
							return result;
						}
						else
						{
							return -1;
						}
			    	}
			        return -1;
		        }
			}
		}
		catch (Exception ee)
		{
			return -1;
		}
		// Reached when not connected: the method returns -1, the same as a timeout.
		return -1;
	}
	
//----------------------------------------System Settings_start------------------------------------------//
	private static byte[] GetPartNumber()
	{
		// Polls Protocol.SYSTEM_GetPartNumber for up to 5000 ms, then clears it.
		long tick = System.currentTimeMillis();
		byte[] PartNumber = null;
		while(true)
		{
			if((System.currentTimeMillis() - tick) > 5000)
			{
				break;
			}
			if(Protocol.SYSTEM_GetPartNumber != null)
			{
				PartNumber = Protocol.SYSTEM_GetPartNumber;
				break;
			}
		}
		Protocol.SYSTEM_GetPartNumber = null;
		return PartNumber;
	}
	
	/**
	 * Sys Get Device Part Number.
	 * @return String
	 */
	public static String SysGetPartNumber()
	{
		// CMD 106 (0x6A), PARA 4, no data. ProcessPacketData fills SYSTEM_GetPartNumber from
		// replies with that CMD/PARA pair.
		byte[] Command = new byte[8];
		try
		{
			Command[0] = 2;
			Protocol.LL = 3;
			Command[1] = Protocol.LL;
			Protocol.HL = 0x00;
			Command[2] = Protocol.HL;
			Command[3] = 81;
			Protocol.CMD = 106;
			Command[4] = 106;
			Protocol.PARA = 4;
			Command[5] = Protocol.PARA;
			Command[6] = 3;
			Command[7] = Protocol.LRCCalculator(Command);

			if (mBluetoothChatService.getState() == 3) 
			{
	    		BTWrite(Command);
				int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		byte[] PartNumber = GetPartNumber();
		    		if(PartNumber == null) 
		    		{
		    			return null;
		    		}
		    		else 
		    		{
		    			// The part-number bytes are decoded with the platform default charset.
		    			String recvStr = new String(PartNumber, 0, PartNumber.length);
		    			return recvStr;
		    		}
		        }
		        else//NACK
		        {
		        	mBluetoothChatService.write(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			        	byte[] PartNumber = GetPartNumber();
			        	if(PartNumber == null) 
			        	{
			        		return null;
			        	}
			        	else 
			        	{
			        		String recvStr = new String(PartNumber, 0, PartNumber.length);
			        		return recvStr;
			        	}
			        }
			        return null;
		        }
			}
		}
		catch (Exception ex)
		{
			return null;
		}
		// Not connected returns null here, like a timeout.
		return null;
	}
	
//----------------------------------------System Settings_end--------------------------------------------//
	
	private static byte[] GetExportSystemSettings()
	{
		// Allows 20 000 ms, four times the usual window, for the export reply to arrive.
		long tick = System.currentTimeMillis();
		byte[] ExportSettings = null;
		while(true)
		{
			if((System.currentTimeMillis() - tick) > 20000)
			{
				break;
			}
			if(Protocol.SYSTEM_GetExportSettings != null)
			{
				ExportSettings = Protocol.SYSTEM_GetExportSettings;
				break;
			}
		}
		Protocol.SYSTEM_GetExportSettings = null;
		return ExportSettings;
	}
	
	/**
	 * Exports device specific settings.
	 * @return String
	 */
	public static String SysGetDeviceSettings()
	{
		// CMD 108 (0x6C), PARA 2 requests the export. The reply data, LL + HL*256 - 4 bytes from
		// index 7, is returned as lowercase hex with two characters per byte.
		byte[] Command = new byte[8];
		try
		{
			Command[0] = 2;
			Protocol.LL = 3;
			Command[1] = Protocol.LL;
			Protocol.HL = 0x00;
			Command[2] = Protocol.HL;
			Command[3] = 81;
			Protocol.CMD = 108;
			Command[4] = 108;
			Protocol.PARA = 2;
			Command[5] = Protocol.PARA;
			Command[6] = 3;
			Command[7] = Protocol.LRCCalculator(Command);

			if (mBluetoothChatService.getState() == 3) 
			{
	    		BTWrite(Command);
				int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		byte[] ExportSettings = GetExportSystemSettings();
		    		if(ExportSettings == null) 
		    		{
		    			return null;
		    		}
		    		else 
		    		{
		    			// The hex string is in the same form that SysSetDeviceSettings accepts
		    			// back.
		    			String recvStr = bytArrayToHex(ExportSettings);
		    			return recvStr;
		    		}
		        }
		        else//NACK
		        {
		        	mBluetoothChatService.write(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			        	byte[] ExportSettings = GetExportSystemSettings();
			        	if(ExportSettings == null) 
			        	{
			        		return null;
			        	}
			        	else 
			        	{
			        		String recvStr = bytArrayToHex(ExportSettings);
			        		return recvStr;
			        	}
			        }
			        return null;
		        }
			}
		}
		catch (Exception ex)
		{
			return null;
		}
		return null;
	}
	
	
	/**
	 * Imports device specific settings.
	 * @return Enum
	 */
	public static Result SysSetDeviceSettings(String set)
	{
		// Two hex characters make one data byte, so "0aff" gives 2 data bytes.
		int CmdDataLength = set.length() / 2;
        int CmdPara_LL_HIGH_BYTE = 0;
        int CmdPara_LL_LOW_BYTE = 0;
        int index= 0;
        
        try
        {
	    	// hexStringToByteArray returns null for an odd-length string, and datas.length then
	    	// throws, so Result.Fail is returned. Non-hex characters do not throw: Character.digit
	    	// gives -1, so "1z" becomes (1 << 4) - 1 = 0x0F.
	    	byte[] datas = hexStringToByteArray(set);

	        // Splits the data length into high and low bytes; for example, 300 gives 1 and 44.
	        if (CmdDataLength > 255)
	        {
	            CmdPara_LL_HIGH_BYTE = CmdDataLength / 256;
	            CmdPara_LL_LOW_BYTE = CmdDataLength - (256 * (CmdPara_LL_HIGH_BYTE));
	        }
	        else
	        {
	            CmdPara_LL_LOW_BYTE = CmdDataLength;
	        }
	        
	        // The frame is 8 bytes plus the data: 6 header bytes, the data, ETX and the LRC.
	        byte[] Command = new byte[6 + datas.length + 2];
	        
	        Command[0] = 2;
	        // The length counts the device, command and parameter bytes plus the data, so it is 3
	        // plus the data bytes. For 300 data bytes HL is 1 and LL is 3 + 44 = 47; for 254 data
	        // bytes the 3 carries, so HL is 1 and LL is 1.
	        Protocol.LL = (byte)(3 + CmdPara_LL_LOW_BYTE);
	        Command[1] = Protocol.LL;
	        Protocol.HL = (byte)(CmdPara_LL_HIGH_BYTE + (3 + CmdPara_LL_LOW_BYTE) / 256);
	        Command[2] = Protocol.HL;
	        Command[3] = 81;
	        Protocol.CMD = 108;
	        Command[4] = 108;
	        Protocol.PARA = 1;
	        Command[5] = Protocol.PARA;

	        for (index = 0; index < datas.length; index++)
	        {
	            Command[6 + index] = datas[index];
	        }

	        // index equals datas.length after the loop, so ETX directly follows the data.
	        Command[6 + index] = 3;

	        Command[7 + index] = Protocol.LRCCalculator(Command);
			
			if (mBluetoothChatService.getState() == 3) 
			{
	    		BTWrite(Command);

				int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		// The import is given a 10 000 ms result window, twice the usual one, on both
		    		// the first try and the resend.
		    		int timeout = 10000;
		    		int result = ResponseMSG(timeout);
		    		if(result == 0)
		    		{
		    			return Result.Success;
		    		}
		    		else
		    		{
		    			BTWrite(Command);
		    			result = ResponseMSG(timeout);
		    			if(result == 0)
		    			{
		    				return Result.Success;
		    			}
		    			else
		    			{
		    				return Result.Fail;
		    			}
		    		}
		        }
		        else//NACK
		        {
		        	BTWrite(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			    		int timeout = 10000;
			    		int result = ResponseMSG(timeout);
			    		if(result == 0)
			    		{
			    			return Result.Success;
			    		}
			    		else
			    		{
			    			return Result.Fail;
			    		}
			    	}
			        return Result.Fail;
		        }
			}
			else
			{
				return Result.NotConnected;
			}
        }
        catch (Exception ex)
        {
        	return Result.Fail;
        }
	}
	
//----------------------------------------Symbology Settings_start------------------------------------------//	
    /**
     * Sys Set Scanner Language.
     * @param Language language code
     * @return  Enum
     */
    public static Result SysSetLanguage(int Language)
    {
    	// CMD 100, PARA 15. The language code is narrowed to one byte at index 6.
    	byte[] Command = new byte[9];
        try
        {
            Command[0] = 2;
            Protocol.LL = 4;
            Command[1] = Protocol.LL;
            Protocol.HL = 0x00;
            Command[2] = Protocol.HL;
            Command[3] = 81;
			Protocol.CMD = 100;
            Command[4] = 100;
			Protocol.PARA = 15;
            Command[5] = Protocol.PARA;
            Command[6] = (byte)Language;
            Command[7] = 3;
            Command[8] = Protocol.LRCCalculator(Command);
            
			if (mBluetoothChatService.getState() == 3) 
			{
	    		BTWrite(Command);
				
				int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		int timeout = 5000;
		    		int result = ResponseMSG(timeout);
		    		if(result == 0)
		    		{
		    			return Result.Success;
		    		}
		    		else
		    		{
		    			BTWrite(Command);
		    			result = ResponseMSG(timeout);
		    			if(result == 0)
		    			{
		    				return Result.Success;
		    			}
		    			else
		    			{
		    				return Result.Fail;
		    			}
		    		}
		        }
		        else//NACK
		        {
		        	BTWrite(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			    		int timeout = 5000;
			    		int result = ResponseMSG(timeout);
			    		if(result == 0)
			    		{
			    			return Result.Success;
			    		}
			    		else
			    		{
			    			return Result.Fail;
			    		}
			    	}
			        return Result.Fail;
		        }
			}
			else
			{
				return Result.NotConnected;
			}
        }
        catch (Exception ex)
        {
           return Result.Fail;
        }
    }
    
    private static byte[] intToByteArray(int i) {
		  // ByteBuffer writes big-endian by default, so 0x01020304 yields {0x01, 0x02, 0x03,
		  // 0x04}. The order call after putInt does not change bytes already written.
		  ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE/8);
		  buff.putInt(i);
		  buff.order(ByteOrder.BIG_ENDIAN);
		  return buff.array();
		}

    /**
     * ScanEnableSymbologies.
     * @param SymEnable0 : symbology enable bits
     */
    public static Result ScanEnableSymbologies(int SymEnable0)
    {
        try
        {
        	// A 12-byte frame. LL 7 counts node, CMD 16 (0x10), PARA and the 4-byte bit mask.
        	byte[] Command = new byte[12];
        	byte[] SymEnable0Bytes = intToByteArray(SymEnable0);
        	
        	byte scannertype = 0x00;
        	// A full scanner-type query, with its own ACK and a wait of up to 3000 ms, runs first.
        	// It also overwrites Protocol.LL, HL, CMD and PARA, which is why they are set again
        	// below.
        	int type = SysGetScannerType();
        	switch(type)
        	{
        		case 1:
        		{
        			scannertype = 1;
        			break;
        		}
        		case 2:
        		{
        			scannertype = 2;
        			break;
        		}
        		case 3:
        		{
        			scannertype = 3;
        			break;
        		}
        		case 4:
        		{
        			scannertype = 4;
        			break;
        		}
        		default:
        		{
        			// For an unknown or failed type, Protocol.ScannerType is marked -1 and no
        			// frame is sent.
        			Protocol.ScannerType = -1;
                    return Result.Fail;
        		}
        	}

            Command[0] = 2;
            Protocol.LL = 7;
            Command[1] = Protocol.LL;
            Protocol.HL = 0x00;
            Command[2] = Protocol.HL;
            Command[3] = 81;
			Protocol.CMD = 16;
            Command[4] = 16;
			Protocol.PARA = scannertype;
            Command[5] = Protocol.PARA;

            // The mask bytes go out most significant first, at indices 6..9.
            Command[6] = SymEnable0Bytes[0];
            Command[7] = SymEnable0Bytes[1];
            Command[8] = SymEnable0Bytes[2];
            Command[9] = SymEnable0Bytes[3];

            Command[10] = 3;
            Command[11] = Protocol.LRCCalculator(Command);
            
			if (mBluetoothChatService.getState() == 3) 
			{
				BTWrite(Command);
				
				int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		// A 20 000 ms result window is used here and for the resend.
		    		int timeout = 20000;
		    		int result = ResponseMSG(timeout);
		    		if(result == 0)
		    		{
		    			return Result.Success;
		    		}
		    		else
		    		{
		    			BTWrite(Command);
		    			result = ResponseMSG(timeout);
		    			if(result == 0)
		    			{
		    				return Result.Success;
		    			}
		    			else
		    			{
		    				return Result.Fail;
		    			}
		    		}
		        }
		        else//NACK
		        {
		        	BTWrite(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			    		int timeout = 20000;
			    		int result = ResponseMSG(timeout);
			    		if(result == 0)
			    		{
			    			return Result.Success;
			    		}
			    		else
			    		{
			    			return Result.Fail;
			    		}
			    	}
			        return Result.Fail;
		        }
			}
			else
			{
				return Result.NotConnected;
			}
        }
        catch (Exception ex)
        {
           return Result.Fail;
        }
    }
    
    /**
     * SE4710EnableSymbologies.
     * @param SymEnable0 : first symbology enable bits
     * @param SymEnable1 : second symbology enable bits
     */
    public static Result SE4710EnableSymbologies(int SymEnable0, int SymEnable1)
    {
        try
        {
        	// A 16-byte frame. LL 11 counts node, CMD 16, PARA 4 and two 4-byte masks, each
        	// big-endian. Unlike ScanEnableSymbologies, PARA is fixed at 4 and no type query is
        	// made.
        	byte[] Command = new byte[16];
        	byte[] SymEnable0Bytes = intToByteArray(SymEnable0);
        	byte[] SymEnable1Bytes = intToByteArray(SymEnable1);
        	
        	byte scannertype = 4;

            Command[0] = 2;
            Protocol.LL = 11;
            Command[1] = Protocol.LL;
            Protocol.HL = 0x00;
            Command[2] = Protocol.HL;
            Command[3] = 81;
			Protocol.CMD = 16;
            Command[4] = 16;
			Protocol.PARA = scannertype;
            Command[5] = Protocol.PARA;

            Command[6] = SymEnable0Bytes[0];
            Command[7] = SymEnable0Bytes[1];
            Command[8] = SymEnable0Bytes[2];
            Command[9] = SymEnable0Bytes[3];
            Command[10] = SymEnable1Bytes[0];
            Command[11] = SymEnable1Bytes[1];
            Command[12] = SymEnable1Bytes[2];
            Command[13] = SymEnable1Bytes[3];
            Command[14] = 3;
            Command[15] = Protocol.LRCCalculator(Command);
            
			if (mBluetoothChatService.getState() == 3) 
			{
				BTWrite(Command);
				
				int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		int timeout = 20000;
		    		int result = ResponseMSG(timeout);
		    		if(result == 0)
		    		{
		    			return Result.Success;
		    		}
		    		else
		    		{
		    			BTWrite(Command);
		    			result = ResponseMSG(timeout);
		    			if(result == 0)
		    			{
		    				return Result.Success;
		    			}
		    			else
		    			{
		    				return Result.Fail;
		    			}
		    		}
		        }
		        else//NACK
		        {
		        	BTWrite(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			    		int timeout = 20000;
			    		int result = ResponseMSG(timeout);
			    		if(result == 0)
			    		{
			    			return Result.Success;
			    		}
			    		else
			    		{
			    			return Result.Fail;
			    		}
			    	}
			        return Result.Fail;
		        }
			}
			else
			{
				return Result.NotConnected;
			}
        }
        catch (Exception ex)
        {
           return Result.Fail;
        }
    }

    /**
     * Scan Set Options.
     * @param symbologyID : Symbology ID
     * @param DetailBuffer : option bytes for the symbology
     */
    public static Result ScanSetSymbologyOptions(int symbologyID, byte[] DetailBuffer)
    {
        try
        {
        	// For a null DetailBuffer, .length throws inside the try, so the method returns
        	// Result.Fail.
        	int buffersize = DetailBuffer.length;
        	byte[] Command = new byte[8 + buffersize];
        	
        	// Here the scanner type chooses the CMD byte from the Protocol constants, and
        	// symbologyID goes in PARA. The type query runs a full round trip before the frame is
        	// built.
        	byte scannertype = 0x00;
        	int type = SysGetScannerType();
        	switch(type)
        	{
        		case 1:
        		{
        			scannertype = Protocol.N4313_EnableSymbologies;
        			break;
        		}
        		case 2:
        		{
        			scannertype = Protocol.SE965_EnableSymbologies;
        			break;
        		}
        		case 3:
        		{
        			scannertype = Protocol.SE655_EnableSymbologies;
        			break;
        		}
        		case 4:
        		{
        			scannertype = Protocol.SE4710_EnableSymbologies;
        			break;
        		}
        		default:
        		{
                    return Result.Fail;
        		}
        	}

            Command[0] = 2;
            // HL stays 0, and LL keeps only the low 8 bits of 3 + buffersize.
            Protocol.LL = (byte)(3 + buffersize);
            Command[1] = Protocol.LL;
            Protocol.HL = 0x00;
            Command[2] = Protocol.HL;
            Command[3] = 81;
            Protocol.CMD = scannertype;
            Command[4] = scannertype;
            Protocol.PARA = (byte)symbologyID;
            Command[5] = Protocol.PARA;
            for(int i=0; i<buffersize; i++)
            {
            	Command[6 + i] = DetailBuffer[i];
            }
            // ETX follows the options and the LRC comes last, for a frame length of 8 +
            // buffersize.
            Command[6 + buffersize] = 3;
            Command[7 + buffersize] = Protocol.LRCCalculator(Command);
            
			if (mBluetoothChatService.getState() == 3) 
			{
				BTWrite(Command);
				
				int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		int timeout = 20000;
		    		int result = ResponseMSG(timeout);
		    		if(result == 0)
		    		{
		    			return Result.Success;
		    		}
		    		else
		    		{
		    			BTWrite(Command);
		    			result = ResponseMSG(timeout);
		    			if(result == 0)
		    			{
		    				return Result.Success;
		    			}
		    			else
		    			{
		    				return Result.Fail;
		    			}
		    		}
		        }
		        else//NACK
		        {
		        	BTWrite(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			    		int timeout = 20000;
			    		int result = ResponseMSG(timeout);
			    		if(result == 0)
			    		{
			    			return Result.Success;
			    		}
			    		else
			    		{
			    			return Result.Fail;
			    		}
			    	}
			        return Result.Fail;
		        }
			}
			else
			{
				return Result.NotConnected;
			}
        }
        catch (Exception ex)
        {
           return Result.Fail;
        }
    }
    
    
    
//---------------------------------------------------------------------------------------//

    public static Result SysFactoryReset()
    {
    	// CMD 100, PARA 13, no data, with a 5000 ms result window.
    	byte[] Command = new byte[8];
        try
        {
            Command[0] = 2;
            Protocol.LL = 3;
            Command[1] = Protocol.LL;
            Protocol.HL = 0x00;
            Command[2] = Protocol.HL;
            Command[3] = 81;
			Protocol.CMD = 100;
            Command[4] = 100;
			Protocol.PARA = 13;
            Command[5] = Protocol.PARA;
            Command[6] = 3;
            Command[7] = Protocol.LRCCalculator(Command);
            
			if (mBluetoothChatService.getState() == 3) 
			{
				BTWrite(Command);
				
				int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		int timeout = 5000;
		    		int result = ResponseMSG(timeout);
		    		if(result == 0)
		    		{
		    			return Result.Success;
		    		}
		    		else
		    		{
		    			BTWrite(Command);
		    			result = ResponseMSG(timeout);
		    			if(result == 0)
		    			{
		    				return Result.Success;
		    			}
		    			else
		    			{
		    				return Result.Fail;
		    			}
		    		}
		        }
		        else//NACK
		        {
		        	BTWrite(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			    		int timeout = 5000;
			    		int result = ResponseMSG(timeout);
			    		if(result == 0)
			    		{
			    			return Result.Success;
			    		}
			    		else
			    		{
			    			return Result.Fail;
			    		}
			    	}
			        return Result.Fail;
		        }
    		}
			else
			{
				return Result.NotConnected;
			}
        }
        catch (Exception ex)
        {
            return Result.Fail;
        }
    }

    public static Result SysRequestAllScanData()
    {
    	// CMD 108 (0x6C), PARA 3. For this pair ProcessPacketData sets Protocol.BatchMode to 1 and
    	// Response_Result from reply byte 6, so ResponseMSG sees the result. A later notification
    	// with ID 0x04 sets BatchMode back to 0.
    	byte[] Command = new byte[8];
        try
        {
            Command[0] = 2;
            Protocol.LL = 3;
            Command[1] = Protocol.LL;
            Protocol.HL = 0x00;
            Command[2] = Protocol.HL;
            Command[3] = 81;
			Protocol.CMD = 108;
            Command[4] = 108;
			Protocol.PARA = 3;
            Command[5] = Protocol.PARA;
            Command[6] = 3;
            Command[7] = Protocol.LRCCalculator(Command);
            
			if (mBluetoothChatService.getState() == 3) 
			{
				BTWrite(Command);
				
				int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		int timeout = 5000;
		    		int result = ResponseMSG(timeout);
		    		if(result == 0)
		    		{
		    			return Result.Success;
		    		}
		    		else
		    		{
		    			BTWrite(Command);
		    			result = ResponseMSG(timeout);
		    			if(result == 0)
		    			{
		    				return Result.Success;
		    			}
		    			else
		    			{
		    				return Result.Fail;
		    			}
		    		}
		        }
		        else//NACK
		        {
		        	BTWrite(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			    		int timeout = 5000;
			    		int result = ResponseMSG(timeout);
			    		if(result == 0)
			    		{
			    			return Result.Success;
			    		}
			    		else
			    		{
			    			return Result.Fail;
			    		}
			    	}
			        return Result.Fail;
		        }
			}
			else
			{
				return Result.NotConnected;
			}
        }
        catch (Exception ex)
        {
            return Result.Fail;
        }
    }
	
//----------------------------------------Symbology Settings_end------------------------------------------//


    public static void NotiASCII(byte[] ReceiveBuffer)
    {
    	// Forwards the whole received buffer, header bytes included, as handler message 2 with the
    	// length in arg1.
    	byte[] readBuf = ReceiveBuffer;

        mHandler.obtainMessage(2, readBuf.length, -1, readBuf)
        .sendToTarget();
        
        // RC 0 is the value NotificationACK sends. This method does not set
        // Protocol.Notification_NID, so the ACK carries whatever NID the last notification left
        // there.
        Protocol.Notification_RC = 0;
        // When mACKEnable is false the ACK is sent here automatically; when it is true, this
        // method sends none.
        if( !mACKEnable)
        {
			NotificationACK();
        }
    }
	

	public static void PacketData(byte[] ReceiveBuffer) {
		// Dispatches on byte 3, the message type: MT_R frames are replies to commands and MT_N
		// frames are notifications. Frames shorter than 4 bytes, and any other message type, are
		// ignored.
		byte[] PacketData = ReceiveBuffer;

		if (PacketData.length < 4) {
			return;
		}

		switch (PacketData[3]) {
		case Protocol.MT_R:
			try {
				byte LRC = Protocol.LRCCalculator(PacketData);
				if (Protocol.LRCCalcEnable == true) {
					// LL and HL are unsigned length bytes
					if (PacketData[(PacketData[1] & 0xFF) + ((PacketData[2] & 0xFF) * 256) + 4] == LRC) {
						// The LRC sits at index LL + HL*256 + 4. For LL 4 and HL 0 that is index 8
						// of a 9-byte frame.
						ProcessPacketData(PacketData);
					} else {
						// A checksum mismatch posts message 10 and drops the reply, so the waiting
						// command times out.
						mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
					}
				}else {
					ProcessPacketData(PacketData);
				}
			} catch (Exception e) {
				// An index past the end, from a frame shorter than its length bytes claim, also
				// posts message 10.
				mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
			}
			break;
		case Protocol.MT_N:
			// Process Notification
			int LL = 0; /* LL */
			int HL = 0; /* HL */
			int BodyLength = 0;
			if (PacketData[1] < 0) {
				LL = PacketData[1] + 256;
			} else {
				LL = PacketData[1];
			}
			if (PacketData[2] < 0) {
				HL = PacketData[2] + 256;
			} else {
				HL = PacketData[2];
			}

			// The body length counts from the message-type byte: the type, the notification ID and
			// the data. The data is therefore BodyLength - 2 bytes starting at index 5.
			// Notifications get no LRC check.
			BodyLength = (LL + (HL * 256));

			if (BodyLength < 2 || PacketData.length < 5) {
				mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
				break;
			}

			// For LL 8 and HL 0 this is a 6-byte buffer, copied from indices 5..10.
			byte[] NotiBuffer = new byte[BodyLength - 2];

			switch (PacketData[4]) {
			case Protocol.NID_BARCODE_VAL:
				try {
					for (int i = 0; i < (BodyLength - 2); i++) {
						NotiBuffer[i] = PacketData[5 + i];
					}
					// Barcode data goes to the handler as message 2 before the ACK is sent.
					mHandler.obtainMessage(2, NotiBuffer.length, -1, NotiBuffer).sendToTarget();

					Protocol.Notification_NID = PacketData[4];
					Protocol.Notification_RC = 0;

					if (mACKEnable == false) {
						NotificationACK();
					}

				} catch (Exception e) {
					// If the frame is shorter than its length says, the copy stops partway. The
					// partly filled buffer is posted as message 10, and the ACK carries RC 1.
					mHandler.obtainMessage(10, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
					Protocol.Notification_NID = PacketData[4];
					Protocol.Notification_RC = 1;

					if (mACKEnable == false) {
						NotificationACK();
					}

				}

				break;
			case Protocol.NID_NFC_VAL:
				try {
					for (int i = 0; i < (BodyLength - 2); i++) {
						NotiBuffer[i] = PacketData[5 + i];
					}

					// NFC notification data is posted as message 16, and then acknowledged with RC
					// 0.
					mHandler.obtainMessage(16, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
					Protocol.Notification_NID = PacketData[4];
					Protocol.Notification_RC = 0;

					if (mACKEnable == false) {
						NotificationACK();
					}

				} catch (Exception e) {
					mHandler.obtainMessage(10, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
					Protocol.Notification_NID = PacketData[4];
					Protocol.Notification_RC = 1;

					if (mACKEnable == false) {
						NotificationACK();
					}

				}

				break;
			case 0x03: /* MagneticStripe Data */
				try {
					for (int i = 0; i < (BodyLength - 2); i++) {
						NotiBuffer[i] = PacketData[5 + i];
					}

					// This notification is posted as message 15 both on success and on a short
					// frame; only the RC in the ACK differs.
					mHandler.obtainMessage(15, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
					Protocol.Notification_NID = PacketData[4];
					Protocol.Notification_RC = 0;

					if (mACKEnable == false) {
						NotificationACK();
					}

				} catch (Exception e) {
					mHandler.obtainMessage(15, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
					Protocol.Notification_NID = PacketData[4];
					Protocol.Notification_RC = 1;

					if (mACKEnable == false) {
						NotificationACK();
					}

				}

				break;
			case 0x04:
				// Ends batch mode and posts a fixed five-byte buffer as message 15. No ACK is sent
				// for this notification.
				Protocol.BatchMode = 0;
				NotiBuffer = new byte[5];
				NotiBuffer[0] = 0x3C;
				NotiBuffer[1] = 0x45;
				NotiBuffer[2] = 0x4E;
				NotiBuffer[3] = 0x44;
				NotiBuffer[4] = 0x3E;
				mHandler.obtainMessage(15, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
				break;
			case 0x05: /* Sleep Event */
				try {
					for (int i = 0; i < (BodyLength - 2); i++) {
						NotiBuffer[i] = PacketData[5 + i];
					}
					// Message 18, with RC 1 in the ACK if the copy failed.
					mHandler.obtainMessage(18, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
					Protocol.Notification_NID = PacketData[4];
					Protocol.Notification_RC = 0;

					if (mACKEnable == false) {
						NotificationACK();
					}
				} catch (Exception e) {
					mHandler.obtainMessage(18, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
					Protocol.Notification_NID = PacketData[4];
					Protocol.Notification_RC = 1;

					if (mACKEnable == false) {
						NotificationACK();
					}
				}
				break;
			case 0x06: /* ScanEvent */
				try {

					for (int i = 0; i < (BodyLength - 2); i++) {
						NotiBuffer[i] = PacketData[5 + i];
					}
					// Message 21, for the notification marked as a scan event, followed by the ACK
					// when auto-ACK is on.
					mHandler.obtainMessage(21, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
					Protocol.Notification_NID = PacketData[4];
					Protocol.Notification_RC = 0;

					if (mACKEnable == false) {
						NotificationACK();
					}
				} catch (Exception e) {
					mHandler.obtainMessage(21, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
					Protocol.Notification_NID = PacketData[4];
					Protocol.Notification_RC = 1;

					if (mACKEnable == false) {
						NotificationACK();
					}
				}
				break;
			// Notification IDs not listed here are neither forwarded nor acknowledged.
			default:
				break;
			}

			break;
		}

	}

	private static void ProcessPacketData(byte[] PacketData) {
		// LL and HL are unsigned length bytes; the reply data follows CMD, PARA and RC
		int DataLength = (PacketData[1] & 0xFF) + (PacketData[2] & 0xFF) * 256 - 4;

		// Each branch matches CMD at index 4 and PARA at index 5, and stores the reply data,
		// DataLength bytes from index 7, in the Protocol field a poller waits on. For LL 10 and HL
		// 0, bytes 7..12 are copied. These branches do not set Response_Result.
		if ((PacketData[5] == (byte) 0x0B) & (PacketData[4] == (byte) 0x20)) {
			byte[] GetMACAdress = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				GetMACAdress[i] = PacketData[7 + i];
			}
			// The field is assigned only after the array has been filled.
			Protocol.BLUETOOTH_GetMACAdress = GetMACAdress;
		} else if ((PacketData[5] == (byte) 0x0C)
				& (PacketData[4] == (byte) 0x20)) {
			byte[] GetFirmwareVersion = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				GetFirmwareVersion[i] = PacketData[7 + i];
			}
			Protocol.BLUETOOTH_GetFirmwareVersion = GetFirmwareVersion;
		} else if ((PacketData[5] == (byte) 0x04)
				& (PacketData[4] == (byte) 0x64)) {
			byte[] GetDeviceFirmwareVersion = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				GetDeviceFirmwareVersion[i] = PacketData[7 + i];
			}
			Protocol.SYSTEM_GetDeviceFirmwareVersion = GetDeviceFirmwareVersion;
		} else if ((PacketData[5] == (byte) 0x05)
				& (PacketData[4] == (byte) 0x64)) {
			byte[] GetDeviceSerialNumber = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				GetDeviceSerialNumber[i] = PacketData[7 + i];
			}
			Protocol.SYSTEM_GetDeviceSerialNumber = GetDeviceSerialNumber;
		} else if ((PacketData[5] == (byte) 0x02)
				& (PacketData[4] == (byte) 0x6A)) {
			byte[] GetScannerSerialNumber = new byte[DataLength];

			for (int i = 0; i < DataLength; i++) {
				GetScannerSerialNumber[i] = PacketData[7 + i];
			}

			Protocol.SYSTEM_GetScannerSerialNumber = GetScannerSerialNumber;
		} else if ((PacketData[5] == (byte) 0x04)
				& (PacketData[4] == (byte) 0x6A)) {
			byte[] GetPartNumber = new byte[DataLength];

			for (int i = 0; i < DataLength; i++) {
				GetPartNumber[i] = PacketData[7 + i];
			}

			Protocol.SYSTEM_GetPartNumber = GetPartNumber;
		} else if ((PacketData[5] == (byte) 0x06)
				& (PacketData[4] == (byte) 0x6A)) {
			byte[] GetBoardSerialNumber = new byte[DataLength];

			for (int i = 0; i < DataLength; i++) {
				GetBoardSerialNumber[i] = PacketData[7 + i];
			}
			Protocol.SYSTEM_GetBoardSerialNumber = GetBoardSerialNumber;
		} else if ((PacketData[5] == (byte) 0x02)
				& (PacketData[4] == (byte) 0x6C)) {
			byte[] GetExportSettings = new byte[DataLength];

			for (int i = 0; i < DataLength; i++) {
				GetExportSettings[i] = PacketData[7 + i];
			}

			Protocol.SYSTEM_GetExportSettings = GetExportSettings;
		} else if ((PacketData[5] == (byte) 0x03)
				& (PacketData[4] == (byte) 0x40)) {
			byte[] NFCGetFirmwareVersion = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				NFCGetFirmwareVersion[i] = PacketData[7 + i];
			}
			Protocol.NFC_GetFirmwareVersion = NFCGetFirmwareVersion;
		} else if ((PacketData[5] == (byte) 0x01)
				& (PacketData[4] == (byte) 0x41)) {
			byte[] NFCDetectInfo = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				NFCDetectInfo[i] = PacketData[7 + i];
			}
			Protocol.NFC_DetectInfo = NFCDetectInfo;
		} else if (((PacketData[5] == (byte) 0x04)
				& (PacketData[4] == (byte) 0x42))
				|| ((PacketData[5] == (byte) 0x20) && (PacketData[4] == (byte) 0x45))) {
			// MIFARE block reads (0x42/0x04) and ISO15693 replies with PARA 0x20 land in the same
			// field, which both NFCReadBlock and ReadPacket poll.
			byte[] NFCReadBlock = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				NFCReadBlock[i] = PacketData[7 + i];
			}
			Protocol.NFC_ReadBlcok = NFCReadBlock;
		} else if ((PacketData[5] == (byte) 0x05)
				& (PacketData[4] == (byte) 0x42)) {
			byte[] NFCReadSector = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				NFCReadSector[i] = PacketData[7 + i];
			}
			Protocol.NFC_ReadSector = NFCReadSector;
		} else if ((PacketData[5] == (byte) 0x01)
				& (PacketData[4] == (byte) 0x43)) {
			byte[] TypeAData = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				TypeAData[i] = PacketData[7 + i];
			}
			Protocol.NFC_TypeADataExchange = TypeAData;
		} else if ((PacketData[5] == (byte) 0x01)
				& (PacketData[4] == (byte) 0x44)) {
			byte[] TypeBData = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				TypeBData[i] = PacketData[7 + i];
			}
			Protocol.NFC_TypeBDataExchange = TypeBData;
		} else if ((PacketData[5] == (byte) 0x2B) & (PacketData[4] == (byte) 0x45)) {
			byte[] SysInfo = new byte[DataLength];
			for (int i = 0; i < DataLength; i++) {
				SysInfo[i] = PacketData[7 + i];
			}
			Protocol.NFC_SysInfo = SysInfo;
		} else if ((PacketData[5] == (byte) 0x2C) & (PacketData[4] == (byte) 0x45)) {
			byte[] SecurityStatus = new byte[DataLength];

			for (int i = 0; i < DataLength; i++) {
				SecurityStatus[i] = PacketData[7 + i];
			}
			Protocol.NFC_MultipleBlockSecurityStatus = SecurityStatus;
		} else if ((PacketData[5] == (byte) 0x0E)
				& (PacketData[4] == (byte) 0x64)) {
			// A single byte, stored signed. GetScannerType accepts only positive values.
			Protocol.GetScannerType = PacketData[7];
		} else if ((PacketData[5] == (byte) 0x01)
				& (PacketData[4] == (byte) 0x60)) {
			// The two count bytes are stored raw; SysGetNumberOfStoredBarcodes converts them to a
			// number.
			byte[] newbyte = new byte[2];
			newbyte[0] = PacketData[7];
			newbyte[1] = PacketData[8];
			Protocol.GetNumberOfBarcodes = newbyte;
		} else if ((PacketData[5] == (byte) 0x02)
				& (PacketData[4] == (byte) 0x60)) {
			byte[] newbyte = new byte[2];
			newbyte[0] = PacketData[7];
			newbyte[1] = PacketData[8];
			int HighByte = newbyte[0];
			int LowByte = newbyte[1];

			// Unsigned conversion, then high byte first: {0x12, 0x34} gives 18*256 + 52 = 4660.
			if(LowByte<0)
				LowByte = 256+LowByte;
			
			if(HighByte <0)
						HighByte = 256+HighByte;
					
			int total = (HighByte*16*16)+ LowByte;
			Protocol.GetFreeMemoryAvailable = total;
		} else if ((PacketData[5] == (byte) 0x03)
				& (PacketData[4] == (byte) 0x64)) {
			// The battery value is stored as a signed byte. GetBattery takes any value of 0 or
			// more.
			Protocol.GetBattery = PacketData[7];
		} else if ((PacketData[5] == (byte) 0x03)
				& (PacketData[4] == (byte) 0x6C)) {
			// Batch mode is marked on, and the reply's result byte still goes to Response_Result
			// for ResponseMSG.
			Protocol.BatchMode = 1;
			Protocol.Response_Result = PacketData[6];
		} else {
			// Every other reply, including the setters' replies, reports only its result byte at
			// index 6. ResponseMSG compares that byte with Response_Success and Response_Fail.
			Protocol.Response_Result = PacketData[6]; /* Parameter */
		}
	}

	/**
	 * @Description Notification ACK
	 */
	public static void NotificationACK() {
		// An 8-byte frame with message type MT_A. The NID and RC come from
		// Protocol.Notification_NID and Notification_RC, which the notification handlers set just
		// before calling here.
		byte byte_send[] = new byte[8];

		byte_send[0] = Protocol.STX;
		Protocol.LL = 0x03;
		byte_send[1] = Protocol.LL;
		Protocol.HL = 0x00;
		byte_send[2] = Protocol.HL;
		byte_send[3] = Protocol.MT_A;
		byte_send[4] = Protocol.Notification_NID;
		Protocol.RC = Protocol.Notification_RC;
		byte_send[5] = Protocol.RC;
		byte_send[6] = Protocol.ETX;
		byte LRC = Protocol.LRCCalculator(byte_send);
		byte_send[7] = LRC;

		// When not connected nothing is sent, and Notification_RC keeps its value.
		if (mBluetoothChatService.getState() != 3)
			return;
		else
			mBluetoothChatService.write(byte_send);
		// RC is reset to -1 after each ACK, and then the calling thread sleeps 200 ms before
		// returning.
		Protocol.Notification_RC = -1;
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {

		}
	}

	public static void BarcodeAKCMessage(byte ACKMessage) {
		// Sends the same ACK frame as NotificationACK, but with the NID fixed to NID_BARCODE_VAL
		// and the RC supplied by the caller. PacketData sends ACKs by itself only when mACKEnable
		// is false.
		byte byte_send[] = new byte[8];

		byte_send[0] = Protocol.STX;
		Protocol.LL = 0x03;
		byte_send[1] = Protocol.LL;
		Protocol.HL = 0x00;
		byte_send[2] = Protocol.HL;
		byte_send[3] = Protocol.MT_A;
		Protocol.Notification_NID = Protocol.NID_BARCODE_VAL;
		byte_send[4] = Protocol.Notification_NID;
		Protocol.RC = ACKMessage;
		byte_send[5] = Protocol.RC;
		byte_send[6] = Protocol.ETX;
		byte LRC = Protocol.LRCCalculator(byte_send);
		byte_send[7] = LRC;
		if (mBluetoothChatService.getState() != 3)
			return;
		else
			mBluetoothChatService.write(byte_send);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {

		}

	}

	public static void NFCAKCMessage(byte ACKMessage) {
		// Same as BarcodeAKCMessage, but the NID is fixed to NID_NFC_VAL for NFC notifications.
		byte byte_send[] = new byte[8];

		byte_send[0] = Protocol.STX;
		Protocol.LL = 0x03;
		byte_send[1] = Protocol.LL;
		Protocol.HL = 0x00;
		byte_send[2] = Protocol.HL;
		byte_send[3] = Protocol.MT_A;
		Protocol.Notification_NID = Protocol.NID_NFC_VAL;
		byte_send[4] = Protocol.Notification_NID;
		Protocol.RC = ACKMessage;
		byte_send[5] = Protocol.RC;
		byte_send[6] = Protocol.ETX;
		byte LRC = Protocol.LRCCalculator(byte_send);
		byte_send[7] = LRC;

		if (mBluetoothChatService.getState() != 3)
			return;
		else
			mBluetoothChatService.write(byte_send);

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {

		}
	}

	/**
	 * @Description 얼마만큼 기다려 줄것인가 설정하여 * 해당 시간만큼 기다린다. 만약 timeout에 도달 할 경우 error.
	 * @param Timeout
	 * @return
	 */
	private static int ResponseMSG(int Timeout) {
		// Returns 0 for Response_Success, 1 for Response_Fail (after posting message 7) and 2 once
		// Timeout ms have passed. A result stored before the call is taken at once, and
		// Response_Result goes back to -1 on every exit.
		int result = -1;
		long tick = System.currentTimeMillis();
		boolean TimeOut = false;
		while (true) {
			if ((System.currentTimeMillis() - tick) > Timeout) {
				TimeOut = true;
				break;
			}
			if (Protocol.Response_Result == Protocol.Response_Success) {
				result = 0;
				break;
			}

			if (Protocol.Response_Result == Protocol.Response_Fail) {
				result = 1;
				break;
			}
		}

		if (TimeOut == true) {
			result = 2;
		}

		switch (result) {
		case 0:
			break;
		case 1:
			mHandler.obtainMessage(7, -1, -1, null).sendToTarget();

			break;

		}
		Protocol.Response_Result = -1;

		return result;
	}

	/**
	 * @Description Waits until the DLE ACK flag is set; 0 when it arrives, 1 on timeout.
	 * @param Timeout
	 * @return
	 */
	private static int CheckDLEACK(int Timeout) {
		// The flag is cleared only when the wait ends, so a flag already true on entry returns 0
		// at once, even if it was raised for an earlier write. The wait is a busy loop with no
		// sleep.
		int result = -1;
		long tick = System.currentTimeMillis();

		while (true) {
			if ((System.currentTimeMillis() - tick) > Timeout) {
				result = 1;
				break;
			}
			if (Protocol.CheckDLEACK == true) {
				result = 0;
				break;
			}
		}
		Protocol.CheckDLEACK = false;
		return result;
	}

	/**
	 * @Description API에서 사용 되는 전송.
	 * @param buffer
	 */
	private static void BTWrite(byte[] buffer) {
		// Every frame sent through BTWrite is preceded by NullSendWrite, which adds 200 ms before
		// the real frame.
		NullSendWrite();
		mBluetoothChatService.write(buffer);

	}

	/**
	 * @Description Sends five zero bytes, then waits 200 ms before the next write.
	 */
	private static void NullSendWrite() {
		byte[] Nullbuffer = new byte[5];
		mBluetoothChatService.write(Nullbuffer);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {

		}
	}

	/**
	 * @Description Converts the bytes to a lowercase hex string; null for null or empty input.
	 * @param ba
	 * @return
	 */
	private static String byteArrayToHex(byte[] ba) {
		if (ba == null || ba.length == 0) {
			return null;
		}

		// Adding a leading '0' and keeping the last two characters pads single digits, so 0x0A
		// gives "0a" and 0xFF gives "ff".
		StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber;
		for (int x = 0; x < ba.length; x++) {
			hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}

	/**
	 * Uppercase digits, so bytesToHex output differs in letter case from bytArrayToHex and
	 * byteArrayToHex.
	 */
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * @Description 받은 byte를 string으로 파싱한다.
	 * @param bytes
	 * @return
	 */
	private static String bytesToHex(byte[] bytes) {
		// bytes.length is read before the try, so a null array throws NullPointerException to the
		// caller and does not return null.
		char[] hexChars = new char[bytes.length * 2];
		try {

			for (int j = 0; j < bytes.length; j++) {
				// High nibble first, then low nibble: 0x3C gives "3C".
				int v = bytes[j] & 0xFF;
				hexChars[j * 2] = hexArray[v >>> 4];
				hexChars[j * 2 + 1] = hexArray[v & 0x0F];
			}
			return new String(hexChars);

		}

		catch (Exception e) {
			return null;

		}
	}

	private static String asciiToHex(String asciiValue) {
		char[] chars = asciiValue.toCharArray();
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			// No zero padding: a char below 0x10 gives one digit, so "A\n" becomes "41a", and
			// chars above 0xFF give more than two digits.
			hex.append(Integer.toHexString(chars[i]));
		}
		return hex.toString();
	}

	/**
	 * @Description 받은 string을 byte로 transpose
	 * @param s
	 * @return
	 */
	private static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		// For an odd length, the last charAt(i + 1) throws and null is returned. Each pair becomes
		// one byte, high digit first, so "3c" gives 0x3C.
		byte[] data = new byte[len / 2];

		try {

			for (int i = 0; i < len; i += 2) {
				data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
						.digit(s.charAt(i + 1), 16));
			}
			return data;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * @Description Make actual structure of command to send
	 * @param msgType
	 * @param cmd
	 * @param param
	 * @param pData
	 * @return
	 */
	private static byte[] makeSendPacket(byte msgType, byte cmd, byte param, byte pData[]) {
		int i = 0;
		int nSize = 0;
		int nCheckSize = 0;

		// A null pData is treated as zero bytes of data.
		if (pData != null) {
			nCheckSize = pData.length;
		}
		// Without a known ISO15693 parameter the whole data is sent
		nSize = nCheckSize;
		switch (cmd) {
		case 0x45:
			switch (param) {
			// nSize is the number of data bytes placed after PARA. For these commands no data is
			// sent, even if pData holds some.
			case Protocol.ISO15693Param.INVENTORY:
				nSize = 0;
				break;
			case Protocol.ISO15693Param.STAY_QUIT:
				nSize = 0;
				break;
			case Protocol.ISO15693Param.READ_BLOCKS:
				// Two data bytes are required, and any further bytes in pData are left out.
				if (nCheckSize < 2) {
					Log.e("ISO15693", "Data input not enough... (2Bytes)");
					return null;
				}
				nSize = 2;
				break;
			case Protocol.ISO15693Param.WRITE_BLOCKS:
				if (nCheckSize < 2) {
					Log.e("ISO15693", "Data input not enough...");
					return null;
				}
				// pData[1] is the block count, read as a signed byte, so counts of 128 and above
				// are negative and rejected.
				if (pData[1] <= 0) {
					Log.e("ISO15693", "Number of blocks...");
					return null;
				}
				// Two leading bytes plus four per block, so a count of 2 gives nSize 10.
				nSize = 2 + ((pData[1]) * 4);
				break;
			case Protocol.ISO15693Param.LOCK_BLOCK:
				if (nCheckSize < 1) {
					return null;
				}
				nSize = 1;
				break;
			case Protocol.ISO15693Param.SELECT:
				nSize = 0;
				break;
			case Protocol.ISO15693Param.RESET_TO_READY:
				nSize = 0;
				break;
			case Protocol.ISO15693Param.WRITE_AFI: /* write AFI to tag */
				if (nCheckSize < 1) {
					return null;
				}
				nSize = 1;
				break;
			case Protocol.ISO15693Param.LOCK_AFI: /* lock AFI */
				nSize = 0;
				break;
			case Protocol.ISO15693Param.WRITE_DSFID:
				if (nCheckSize < 1) {
					return null;
				}
				nSize = 1;
				break;
			case Protocol.ISO15693Param.LOCK_DSFID:
				nSize = 0;
				break;
			case Protocol.ISO15693Param.GET_SYS_INFO:
				nSize = 0;
				break;
			case Protocol.ISO15693Param.GET_MULTI_SEC_STATUS:
				if (nCheckSize < 2) {
					return null;
				}
				if (pData[1] <= 0) {
					return null;
				}
				nSize = 2;
				break;
			}
			break;
		}

		// The frame is 8 fixed bytes plus nSize data bytes.
		byte SendByte[] = new byte[8 + nSize];

		i = 0;

		SendByte[i++] = Protocol.STX;
		// LL is the low byte of nSize + 3 and HL its high byte; for nSize 10, LL is 13 and HL is
		// 0.
		SendByte[i++] = (Protocol.LL = (byte) ((nSize & 0xFF) + 0x03));
		SendByte[i++] = (Protocol.HL = (byte) (((nSize + 0x03) & 0xFF00) >> 8));
		SendByte[i++] = msgType;
		SendByte[i++] = (Protocol.CMD = cmd);
		SendByte[i++] = (Protocol.PARA = param);

		for (int k = 0; k < nSize; k++) {
			// When pData is shorter than nSize, which can happen for block writes, the missing
			// bytes are sent as 0x00.
			if (pData.length > k) {
				SendByte[i++] = pData[k];
			} else {
				SendByte[i++] = 0x00;
			}

		}

		SendByte[i++] = Protocol.ETX; // End Sign
		// The LRC is computed after ETX is in place, and i then points at the last slot of the
		// frame.
		byte LRC = Protocol.LRCCalculator(SendByte);
		SendByte[i++] = LRC;
		return SendByte;
	}
}
