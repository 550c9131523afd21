package com.SynoLor.PMSyncService;

/**
 * Builds fixed-layout command frames and sends them over the shared Bluetooth service. Every frame
 * is 0x02, two count bytes, 0x51, CMD, PARA, an optional value byte, 0x03 and then the LRC byte.
 * The setters differ only in CMD, PARA and the value byte, so a new setter should copy one of them
 * and change just those three.
 */
public class SendCommand 
{	
	/**
	 * Must be assigned before any command is sent. While it is null, getState throws inside each
	 * try block, so the setters return Fail and the getters return null, not NotConnected.
	 */
	public static BluetoothChatService mBluetoothChatService;

	/**
	 * Sends CMD 0x1C, PARA 0x0E with Inverse1D as the value byte. Returns NotConnected unless the
	 * service state is 3, Success once the device answers, and Fail otherwise, including on any
	 * exception.
	 */
	public static Result ScanSetInverse1D(int Inverse1D)
	{
		byte[] bt21 = new byte[9];
		
        try
        {
	        bt21[0x00] = 0x02;
	        // Byte 1 equals the number of bytes from 0x51 through the value byte: 0x51, CMD, PARA
	        // and the value make 4. Protocol.LL is set to the same number, so the two must change
	        // together.
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        // The Protocol fields are static and shared by every command here, so calls must not
	        // overlap or one call's CMD and PARA overwrite another's.
	        Protocol.CMD = 0x1C;
	        bt21[0x04] = 0x1C;
	        Protocol.PARA = (byte)0x0E;
	        bt21[0x05] = 0x0E;
	        // The int is narrowed to its low 8 bits, so 256 is sent as 0x00, 300 as 0x2C and -1 as
	        // 0xFF. Callers must keep the value in 0..255.
	        bt21[0x06] = (byte)Inverse1D;
	        bt21[0x07] = 0x03;
	        
	        // The LRC is computed over the whole array while index 8 is still 0 from allocation.
	        // It must run after byte 7 is set and before its result is stored.
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            // Only state 3 is treated as connected, and any other state returns before a byte is
            // written.
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                // A zero result from CheckDLEACK and ResponseMSG is treated as success. At most
                // two writes happen per call.
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        // The acknowledgement already came, so the resend waits only for the
                        // response and does not check for a second acknowledgement.
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    // There was no acknowledgement to the first write, so the frame is sent once
                    // more. This time both the acknowledgement and the response are required, and
                    // a second miss returns Fail with no further retry.
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
            // Any exception, from the LRC helper or from the write, is reported as Fail, so
            // callers cannot tell it apart from a device that did not answer.
            return Result.Fail;
        }			
	}

	/**
	 * Passes the flag through unchanged, so ScanEnable true sends value 0x00, the same byte as
	 * ScanSetLock(true).
	 */
	public static Result ScanSetEnableScanner(boolean ScanEnable)
	{
		return ScanSetLock(ScanEnable);
		
	}
	/**
	 * Sends CMD 0x1C, PARA 0x0F. The value byte is always 0x00 or 0x01, never the caller's raw
	 * flag.
	 */
	public static Result ScanSetLock(boolean ScanLock)
	{
		byte[] bt21 = new byte[9];
		int b1 = 0;
		
        try
        {
        	// The device expects the inverted flag: locked -> 0, unlocked -> 1
        	if (ScanLock)
            {
        		b1 = 0x00;
            }
            else
            {
            	b1 = 0x01;
            }   
	        
	    	bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        bt21[0x04] = 0x1C;
	        Protocol.PARA = (byte)0x0F;
	        bt21[0x05] = 0x0F;
	        bt21[0x06] = (byte)b1;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Sends CMD 0x1C, PARA 0x10 with RedundancyLevel narrowed to one byte. It uses the same send
	 * and retry path as ScanSetInverse1D.
	 */
	public static Result ScanSetRedundancyLevel(int RedundancyLevel)
	{
		byte[] bt21 = new byte[9];
		
        try
        {
	        bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        bt21[0x04] = 0x1C;
	        Protocol.PARA = (byte)0x10;
	        bt21[0x05] = 0x10;
	        // Only the low 8 bits are sent; 0..255 goes through unchanged.
	        bt21[0x06] = (byte)RedundancyLevel;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Sends CMD 0x1C, PARA 0x11 with SecurityLevel narrowed to one byte. It uses the same send and
	 * retry path as ScanSetInverse1D.
	 */
	public static Result ScanSetSecurityLevel(int SecurityLevel)
	{
		byte[] bt21 = new byte[9];
		
        try
        {
	        bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        bt21[0x04] = 0x1C;
	        Protocol.PARA = (byte)0x11;
	        bt21[0x05] = 0x11;
	        bt21[0x06] = (byte)SecurityLevel;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Sends CMD 0x1C, PARA 0x13, where true sends 0x01 and false sends 0x00.
	 */
	public static Result ScanSetPickListMode(boolean PickListModeEnable)
	{
		byte[] bt21 = new byte[9];
		int b1 = 0;
		
		try
        {
        	if (PickListModeEnable)
            {
        		b1 = 0x01;
            }
            else
            {
            	b1 = 0x00;
            }   
	        
	    	bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        bt21[0x04] = 0x1C;
	        Protocol.PARA = (byte)0x13;
	        bt21[0x05] = 0x13;
	        bt21[0x06] = (byte)b1;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Sends CMD 0x1C, PARA 0x14 with ScanAngle narrowed to one byte, so values above 255 wrap.
	 */
	public static Result ScanSetScanAngle(int ScanAngle)
	{
		byte[] bt21 = new byte[9];
		
        try
        {
	        bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        bt21[0x04] = 0x1C;
	        Protocol.PARA = (byte)0x14;
	        bt21[0x05] = 0x14;
	        bt21[0x06] = (byte)ScanAngle;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Sends CMD 0x1C, PARA 0x15, where true sends 0x01 and false sends 0x00.
	 */
	public static Result ScanSetAdaptiveScanning(boolean AdaptiveScanningEnable)
	{
		byte[] bt21 = new byte[9];
		int b1 = 0;
		
        try
        {
        	if (AdaptiveScanningEnable)
            {
        		b1 = 0x01;
            }
            else
            {
            	b1 = 0x00;
            }   
	        
	    	bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1C;
	        bt21[0x04] = 0x1C;
	        Protocol.PARA = (byte)0x15;
	        bt21[0x05] = 0x15;
	        bt21[0x06] = (byte)b1;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Sends CMD 0x1E, PARA 0x05 with no value byte, so the frame is 8 bytes long and byte 1 is 3
	 * instead of 4.
	 */
	public static Result ScanSetTrigger()
	{
		byte[] bt21 = new byte[8];
		
        try
        {
	        bt21[0x00] = 0x02;
	        Protocol.LL = 0x03;
	        bt21[0x01] = 0x03;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1E;
	        bt21[0x04] = 0x1E;
	        Protocol.PARA = (byte)0x05;
	        bt21[0x05] = 0x05;
	        bt21[0x06] = (byte)0x03;
	        // The array is passed with index 7 still 0, and the result then fills index 7. Byte 6
	        // must already hold 0x03 when this runs.
	        bt21[0x07] = Protocol.LRCCalculator(bt21);
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Sends CMD 0x1E, PARA 0x01 with WedgeStore narrowed to one byte.
	 */
	public static Result ScanSetWedgeStore(int WedgeStore)
	{
		byte[] bt21 = new byte[9];
		
        try
        {
	        bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1E;
	        bt21[0x04] = 0x1E;
	        Protocol.PARA = (byte)0x01;
	        bt21[0x05] = 0x01;
	        bt21[0x06] = (byte)WedgeStore;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Sends CMD 0x1E, PARA 0x02 with DataFormat narrowed to one byte.
	 */
	public static Result ScanSetDataFormat(int DataFormat)
	{
		byte[] bt21 = new byte[9];
		
        try
        {
	        bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1E;
	        bt21[0x04] = 0x1E;
	        Protocol.PARA = (byte)0x02;
	        bt21[0x05] = 0x02;
	        bt21[0x06] = (byte)DataFormat;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Sends CMD 0x1E, PARA 0x03, where true sends 0x01 and false sends 0x00.
	 */
	public static Result ScanSetHandshake(boolean HandshakeEnable)
	{
		byte[] bt21 = new byte[9];
		int b1 = 0;
		
        try
        {
        	if (HandshakeEnable)
            {
        		b1 = 0x01;
            }
            else
            {
            	b1 = 0x00;
            }   
	        
	    	bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1E;
	        bt21[0x04] = 0x1E;
	        Protocol.PARA = (byte)0x03;
	        bt21[0x05] = 0x03;
	        bt21[0x06] = (byte)b1;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Sends CMD 0x1E, PARA 0x04, where true sends 0x01 and false sends 0x00.
	 */
	public static Result ScanSetCheckDuplicate(boolean CheckDuplicateEnable)
	{
		byte[] bt21 = new byte[9];
		int b1 = 0;
		
        try
        {
        	if (CheckDuplicateEnable)
            {
        		b1 = 0x01;
            }
            else
            {
            	b1 = 0x00;
            }   
	        
	    	bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x1E;
	        bt21[0x04] = 0x1E;
	        Protocol.PARA = (byte)0x04;
	        bt21[0x05] = 0x04;
	        bt21[0x06] = (byte)b1;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
	 * Requests CMD 0x20, PARA 0x0B and returns the reply bytes as a string. Returns null when not
	 * connected, when two sends both go unacknowledged, when no reply arrives within the wait, or
	 * on any exception.
	 */
	public static String BTGetMACAddress()
	{
		byte[] bt21 = new byte[8];
		String str;
		
		try
        {
	        bt21[0x00] = 0x02;
	        // There is no value byte, so byte 1 is 3: 0x51, CMD and PARA.
	        Protocol.LL = 0x03;
	        bt21[0x01] = 0x03;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x20;
	        bt21[0x04] = 0x20;
	        Protocol.PARA = (byte)0x0B;
	        bt21[0x05] = 0x0B;
	        bt21[0x06] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x07] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return null;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                	// There is no ResponseMSG wait here. The reply is read from
                	// Protocol.BLUETOOTH_GetMACAdress, which this class only reads and clears, so
                	// it must be filled on another thread while this one polls.
                	byte[] BT = GetMACAddress();
        
            		if (BT != null)
            		{
            			// Decoded with the platform default charset. A zero-length reply gives an
            			// empty string, not null.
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
                    mBluetoothChatService.write(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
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
        byte[] szBTMACAddress = new byte[6];
    	szBTMACAddress = null;
    	long tmpTime;
    	long theTime;
    	
        boolean flag = false;
        
        tmpTime = System.currentTimeMillis();
        // Busy-polls with no sleep, so the calling thread stays busy for up to 5000 ms. The
        // elapsed time is taken before the check, so one last check can happen just after 5000 ms.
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
        // Cleared on both success and timeout, so the next request does not return this same
        // reply.
        Protocol.BLUETOOTH_GetMACAdress = null;

        return szBTMACAddress;
    }
	
	/**
	 * Requests CMD 0x20, PARA 0x0C and returns the reply bytes as a string. It returns null in the
	 * same cases as BTGetMACAddress.
	 */
	public static String BTGetFWVersion()
	{
		byte[] bt21 = new byte[9];
		String str;
		
		try
        {
	        bt21[0x00] = 0x02;
	        Protocol.LL = 0x03;
	        bt21[0x01] = 0x03;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x20;
	        bt21[0x04] = 0x20;
	        Protocol.PARA = (byte)0x0C;
	        bt21[0x05] = 0x0C;
	        bt21[0x06] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x07] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return null;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                	// The reply is taken from Protocol.BLUETOOTH_GetFirmwareVersion by polling,
                	// not from ResponseMSG.
                	byte[] BT = GetFWVersion();
                	
            		if (BT != null)
            		{
            			// Decoded with the platform default charset. A zero-length reply gives an
            			// empty string.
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
                    mBluetoothChatService.write(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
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
        byte[] szFirmwareVersion = new byte[6];
    	szFirmwareVersion = null;
    	long tmpTime;
    	long theTime;
        boolean flag = false;
        
        tmpTime = System.currentTimeMillis();
        // Busy-polls with no sleep for up to 5000 ms, checking once more after the elapsed time
        // passes the limit.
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
        // Cleared whether or not a reply arrived, so a later call waits for a fresh value.
        Protocol.BLUETOOTH_GetFirmwareVersion = null;

        return szFirmwareVersion;
    }

	/**
	 * Sends CMD 0x20, PARA 0x0E, where true sends 0x01 and false sends 0x00. It uses the same send
	 * and retry path as the scanner setters.
	 */
	public static Result BTSetConnectAlert(boolean ConnectAlertEnable)
	{
		byte[] bt21 = new byte[9];
		int b1 = 0;
		
        try
        {
        	if (ConnectAlertEnable)
            {
        		b1 = 0x01;
            }
            else
            {
            	b1 = 0x00;
            }   
	        
	    	bt21[0x00] = 0x02;
	        Protocol.LL = 0x04;
	        bt21[0x01] = 0x04;
	        Protocol.HL = 0x00;
	        bt21[0x02] = 0x00;
	        bt21[0x03] = 0x51;
	        Protocol.CMD = 0x20;
	        bt21[0x04] = 0x20;
	        Protocol.PARA = (byte)0x0E;
	        bt21[0x05] = 0x0E;
	        bt21[0x06] = (byte)b1;
	        bt21[0x07] = 0x03;
	        
	        byte LRC = Protocol.LRCCalculator(bt21);
	        bt21[0x08] = LRC;
	        
	        int num8 = -1;
            
            if (mBluetoothChatService.getState() != 3)
            {
                return Result.NotConnected;
            }
            else
            {
                BTWrite(bt21);
                num8 = CheckDLEACK(500);
                if (num8 == 0)
                {
                    num8 = ResponseMSG(5000);
                    if (num8 == 0)
                    {
                        return Result.Success;
                    }
                    else
                    {
                        BTWrite(bt21);
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
                    BTWrite(bt21);
                    num8 = CheckDLEACK(500);
                    if (num8 == 0)
                    {
                        num8 = ResponseMSG(5000);
                        if (num8 == 0)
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
}
