package com.SynoLor.PMSyncService;

import android.content.Context;
import android.os.Handler;

/**
 * 产品端指令编程类
 */
public class SendCommand {

    public static boolean mACKEnable = false; // false: no ACK mode, true: ACK mode, default value is false
    /**
     * All state in this class is static and shared by every caller. The service and handler set by
     * SendCommandInit stay in use until the next init call.
     */
    public static BluetoothChatService mBluetoothChatService;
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
        // This must be called before any command method. Until then mBluetoothChatService is null
        // and every command returns Result.Fail.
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
        // This overload always turns ACK mode off and Protocol.DateTime on, replacing whatever an
        // earlier four-argument call set.
        mBluetoothChatService = BTChatService;
        mHandler = handler;
        mACKEnable = false;
        Protocol.DateTime =  true;
    }

    //********************** Internal / Helper function ****************************/
    //Display the data to string type
    static String bytArrayToHex(byte[] a) {
        // The & 0xff turns each byte into 0–255, so every byte prints as exactly two lowercase hex
        // digits. For example {0x02, (byte)0xA1} gives "02a1".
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
        // Builds the 9-byte frame STX, LL, HL, 0x51, 0x1C, 0x02, value, ETX, LRC. true sends 0x01
        // and false sends 0x00.
        byte sCMDStringCompose[] = new byte[9];
        byte SettingValue =0;
        SettingValue = (byte) (CMDEnable== true ? 0x01:0x00);
        try
        {
            sCMDStringCompose[0] = 0x02;                          //STX
            // The Protocol fields LL, HL, CMD and PARA are static and every command rewrites them
            // with the frame it is about to send. Two command calls running at once would
            // overwrite each other's values, so calls must not overlap. LL 0x04 counts the four
            // bytes sub command, main command, parameter and data.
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
            // The LRC must be computed last. LRCCalculator is handed the whole frame, so every
            // other byte, ETX included, has to be in place before this line.
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC

            // The frame is built before the connection check, so a disconnected link costs only
            // the array work. Nothing is written and Result.NotConnected comes back.
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                // The first write gets a 500 ms ACK wait and then a 5000 ms response wait. A
                // missing response leads to one resend below.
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
                    // The resend after a missing response waits only for the response; the earlier
                    // ACK is taken as still valid.
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                if (result != 0)
                {
                    return Result.NotSend;
                }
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

            // Any exception inside the try is reported as Result.Fail rather than
            // Result.NotConnected. That includes a NullPointerException when SendCommandInit has
            // not run, or one thrown by BTWrite or the waits.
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
        // Only forwards to SysSetVibratorSuccess, so both names send parameter 0x03 with the same
        // one-byte value.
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
        // The (byte) cast keeps only the low 8 bits. 300 is sent as 44 (0x2C) and -1 as 0xFF, so
        // only 0–255 reaches the device unchanged.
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
            Protocol.PARA = 0x03;
            sCMDStringCompose[5] = 0x03;                          //CMD Parameter
            sCMDStringCompose[6] = SettingValue;                  //CMD data
            sCMDStringCompose[7] = 0x03;                          //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            if(mBluetoothChatService.getState() == 3)    // 3: connected
            {
                BTWrite(sCMDStringCompose);
                // Handshake used by every setter: wait up to 500 ms for the DLE acknowledgement,
                // then up to 5000 ms for the response message. A result of 0 from either wait
                // means it arrived. The frame is written at most twice. The slowest path is ACK,
                // no response, resend, no response: 500 + 5000 + 5000 ms, so the calling thread
                // can block for about 10.5 s.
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
                    // The resent frame was already acknowledged once, so this time only the
                    // response is awaited, not a second DLE ACK.
                    result = ResponseMSG(5000);
                    if (result == 0)
                    {
                        return Result.Success;
                    }
                    return Result.Fail;
                }
                //Resend
                BTWrite(sCMDStringCompose);
                // No ACK came on the first try. The frame has just been written again, and this
                // second 500 ms ACK wait is the last chance. Missing it ends in Result.Fail
                // without any response wait.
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
        // Only forwards to SysSetVibratorFail, so both names send parameter 0x12.
        return SysSetVibratorFail( SettingValue );
    }

    /**
     * Vibrator fail.
     * @param VibraTime
     * @return Result.Success, Result.Fail or Result.NotConnected
     */
    public static Result SysSetVibratorFail(int VibraTime)
    {
        // The failure vibration uses parameter 0x12, outside the 0x02–0x0D run of the other
        // setters. Apart from that the frame and the retry flow match SysSetVibratorSuccess.
        byte sCMDStringCompose[] = new byte[9];
        // Truncated to one byte. A VibraTime of 256 goes out as 0.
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
        // Parameter 0x04. The value is truncated to one byte like every numeric setter here, so
        // 0–255 is the usable range.
        byte sCMDStringCompose[] = new byte[9];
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
            Protocol.PARA = 0x04;
            sCMDStringCompose[5] = 0x04;                          //CMD Parameter
            sCMDStringCompose[6] = SettingParam;                  //CMD data
            sCMDStringCompose[7] = 0x03;                          //ETX
            sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC

            // State 3 is the only one that sends. Any other state returns Result.NotConnected at
            // once, without waiting.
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
        // Parameter 0x05. true sends 0x01 and false 0x00, with the same 9-byte frame and retry
        // flow as ScanSetLED's first path.
        byte sCMDStringCompose[] = new byte[9];
        byte SettingValue = 0;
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
        // Parameter 0x06. The interval is cut to its low byte, so 256 would be sent as 0.
        byte sCMDStringCompose[] = new byte[9];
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
        // Parameter 0x07. The mode value is cut to one byte before sending.
        byte sCMDStringCompose[] = new byte[9];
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
        // Parameter 0x08. The timeout is cut to one byte, so the usable range is 0–255.
        byte sCMDStringCompose[] = new byte[9];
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
        // Parameter 0x09. The terminator selector is sent as a single byte, and values above 255
        // wrap.
        byte sCMDStringCompose[] = new byte[9];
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
          // Parameter 0x0A. true sends 0x01 and false 0x00.
          byte sCMDStringCompose[] = new byte[9];
          byte SettingValue = 0;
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
        byte []PrefixBuffer = null;
        byte []sCMDStringCompose;

        boolean bNullBuf = false;
        int subLen=1;

        try
        {
            // A null label is treated the same as an empty one.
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
                    // getBytes uses the platform default charset. subLen is therefore a byte count
                    // and can exceed Prefix.length() for non-ASCII text.
                    PrefixBuffer = Prefix.getBytes();					//写到byte[ ]中
                    subLen = PrefixBuffer.length;
                }
            }
            // The frame is 8 fixed bytes (STX, LL, HL, sub, main, parameter, ETX, LRC) plus the
            // label bytes. A null or empty label leaves subLen at 1 and sends a single 0x00 data
            // byte, so clearing the label still uses a 9-byte frame.
            sCMDStringCompose =  new byte[8+subLen];
            sCMDStringCompose[0] = 0x02;                                      //STX
            // LL counts sub command, main command, parameter and label bytes, which is 3 + subLen.
            // Example: "AB" gives subLen 2, LL 0x05 and a 10-byte frame. HL stays 0 and the cast
            // keeps only the low byte, so the length is carried in full only while the label is at
            // most 252 bytes.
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
                // After the loop cnt equals subLen, so ETX lands at 6+subLen and the LRC fills the
                // last slot, 7+subLen. For "AB" those are indexes 8 and 9.
                sCMDStringCompose[6+cnt] = 0x03;                              //ETX
                sCMDStringCompose[7+cnt] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            }
            else
            {
                // Empty-label case: the single data byte is 0x00, ETX sits at index 7 and the LRC
                // at 8, filling the 9-byte frame.
                sCMDStringCompose[6] = 0x00;
                sCMDStringCompose[7] = 0x03;                                  //ETX
                sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            }
            // Only the frame sent here depends on the label. The ACK and response handling is the
            // same as in the fixed-size setters.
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
                    // Default-charset bytes, so subLen counts bytes, not characters.
                    SuffixBuffer = Suffix.getBytes();					//写到byte[ ]中
                    subLen = SuffixBuffer.length;
                }
            }

            // Same layout and length rule as ScanSetPrefixLabel, with parameter 0x0C. A null or
            // empty suffix sends one 0x00 data byte, and "AB" gives LL 0x05 and a 10-byte frame.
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
                // cnt equals subLen here, putting ETX at 6+subLen and the LRC at 7+subLen.
                sCMDStringCompose[6+cnt] = 0x03;                              //ETX
                sCMDStringCompose[7+cnt] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            }
            else
            {
                sCMDStringCompose[6] = 0x00;
                sCMDStringCompose[7] = 0x03;                                  //ETX
                sCMDStringCompose[8] = Protocol.LRCCalculator(sCMDStringCompose);//LRC
            }

            // The connection state is read after the frame is built, so a null or empty suffix is
            // handled even when the link is down.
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
          // Parameter 0x0D. The level is sent as one byte, so values above 255 wrap.
          byte sCMDStringCompose[] = new byte[9];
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

}
