package com.SynoLor.PMSyncService;

import android.os.Handler;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds framed commands for the scanner, sends them over mBluetoothChatService and waits for
 * replies by polling static fields in Protocol. Everything is static, and every command overwrites
 * Protocol.LL, HL, CMD and PARA with its own header.
 */
public class SendCommand {

    public static boolean mACKEnable;
	/**
	 * Must be set before any command. If it is null, each command ends in the catch and returns
	 * Fail, -1 or null.
	 */
	public static BluetoothChatService mBluetoothChatService;
	public static Handler mHandler;
    
    /**
     * Spins without sleeping until the reply field turns positive or 3000 ms pass, blocking the
     * calling thread the whole time. Returns the type, or -1 on timeout.
     */
    private static int GetScannerType()
	{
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
				// Also caches the type in Protocol.ScannerType for later use.
				Protocol.ScannerType = Protocol.GetScannerType;
				break;
			}
		}
		// Reset on both outcomes so the next call waits for a fresh reply instead of reading an
		// old one.
		Protocol.GetScannerType = -1;
		return Type;
	}
	
	public static int SysGetScannerType()
	{
		byte[] Command = new byte[8];
		try
		{
			// Frame: start, length low, length high, device, command, parameter, [data], end, LRC
			Command[0] = 2;
			// No data here, so the length is 3: device, command and parameter.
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
			// The LRC is computed last, from the frame already built. Its own slot is still 0 when
			// the array is passed in.
			Command[7] = Protocol.LRCCalculator(Command);
			
			// Sends only in state 3. Any other state skips to the final -1.
			if (mBluetoothChatService.getState() == 3) 
			{
	    		BTWrite(Command);
		    	// 0 means acknowledged. Any other value is handled as a NACK and the frame is
		    	// resent once; a second failure returns -1.
		    	int ack = CheckDLEACK(500);
		        if(ack == 0)
		        {
		    		// Worst case is 500 ms for the ACK plus 3000 ms for the reply, with another
		    		// 500 ms after a NACK.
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
		return -1;
	}
	
//----------------------------------------System Settings_start------------------------------------------//
	private static byte[] GetPartNumber()
	{
		long tick = System.currentTimeMillis();
		byte[] Tmp = null;
		while(true)
		{
			if((System.currentTimeMillis() - tick) > 5000)
			{
				break;
			}
			if(Protocol.SYSTEM_GetPartNumber != null)
			{
				Tmp = Protocol.SYSTEM_GetPartNumber;
				break;
			}
		}
		Protocol.SYSTEM_GetPartNumber = null;
		return Tmp;
	}
	
	/**
	 * Sys Get Device Part Number.
	 * @return String
	 */
	public static String SysGetPartNumber()
	{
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
		    		byte[] Tmp = GetPartNumber();
		    		if(Tmp == null) 
		    		{
		    			return null;
		    		}
		    		else 
		    		{
		    			// Decodes with the platform default charset.
		    			String recvStr = new String(Tmp, 0, Tmp.length);
		    			return recvStr;
		    		}
		        }
		        else//NACK
		        {
		        	mBluetoothChatService.write(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			        	byte[] Tmp = GetPartNumber();
			        	if(Tmp == null) 
			        	{
			        		return null;
			        	}
			        	else 
			        	{
			        		String recvStr = new String(Tmp, 0, Tmp.length);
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
	
//----------------------------------------System Settings_end--------------------------------------------//
	
//----------------------------------------Utility._2_start------------------------------------------//
	private static byte[] GetExportSystemSettings()
	{
		long tick = System.currentTimeMillis();
		byte[] Tmp = null;
		while(true)
		{
			if((System.currentTimeMillis() - tick) > 20000)
			{
				break;
			}
			if(Protocol.SYSTEM_GetExportSettings != null)
			{
				Tmp = Protocol.SYSTEM_GetExportSettings;
				break;
			}
		}
		Protocol.SYSTEM_GetExportSettings = null;
		return Tmp;
	}
	
	/**
	 * Exports device specific settings.
	 * @return String
	 */
	public static String SysGetDeviceSettings()
	{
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
			// Command 108 with parameter 2 exports; SysSetDeviceSettings uses parameter 1 to
			// import.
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
		    		byte[] Tmp = GetExportSystemSettings();
		    		if(Tmp == null) 
		    		{
		    			return null;
		    		}
		    		else 
		    		{
		    			// Returned as hex text, the same form SysSetDeviceSettings takes back.
		    			String recvStr = bytArrayToHex(Tmp);
		    			return recvStr;
		    		}
		        }
		        else//NACK
		        {
		        	mBluetoothChatService.write(Command);
		        	ack = CheckDLEACK(500);
			        if(ack == 0)
			        {
			        	byte[] Tmp = GetExportSystemSettings();
			        	if(Tmp == null) 
			        	{
			        		return null;
			        	}
			        	else 
			        	{
			        		String recvStr = bytArrayToHex(Tmp);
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
		// Two hex characters make one byte, so "0A1B2C" gives 3. This is read before the try, so a
		// null set throws instead of returning Fail.
		int CmdDataLength = set.length() / 2;
        int CmdPara_LL_HIGH_BYTE = 0;
        int CmdPara_LL_LOW_BYTE = 0;
        int index= 0;
        
        try
        {
	    	byte[] datas = hexStringToByteArray(set);

	        if (CmdDataLength > 255)
	        {
	            CmdPara_LL_HIGH_BYTE = CmdDataLength / 256;
	            CmdPara_LL_LOW_BYTE = CmdDataLength - (256 * (CmdPara_LL_HIGH_BYTE));
	        }
	        else
	        {
	            CmdPara_LL_LOW_BYTE = CmdDataLength;
	        }
	        
	        // Six header bytes, then the data, the end byte and the LRC. The loop leaves index
	        // equal to datas.length, so the end byte and LRC land at 6 + length and 7 + length.
	        byte[] Command = new byte[6 + datas.length + 2];
	        
	        Command[0] = 2;
	        // The length counts the device, command and parameter bytes plus the data, so it is 3
	        // plus the data bytes. For 300 data bytes HL is 1 and LL is 3 + 44 = 47.
	        Protocol.LL = (byte)(3 + CmdPara_LL_LOW_BYTE);
	        Command[1] = Protocol.LL;
	        Protocol.HL = (byte)CmdPara_LL_HIGH_BYTE;
	        Command[2] = Protocol.HL;
	        Command[3] = 81;
	        Protocol.CMD = 108;
	        Command[4] = 108;
	        Protocol.PARA = 1;
	        Command[5] = Protocol.PARA;

	        for (index = 0; index < datas.length; index++)
	        {
	            Command[6 + index] = (byte)datas[index];
	        }

	        Command[6 + index] = 3;

	        Command[7 + index] = Protocol.LRCCalculator(Command);
			
			if (mBluetoothChatService.getState() == 3) 
			{
	    		BTWrite(Command);

				int ack = CheckDLEACK(500);
		        // After the ACK, waits up to 10 s for the response. A non-zero result resends the
		        // frame once and waits again.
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
		        	// After a NACK the frame is resent once. If that is acknowledged, the response
		        	// is awaited only once, with no further resend.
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
				// NotConnected only when the state is not 3. Every other failure returns Fail.
				return Result.NotConnected;
			}
        }
        catch (Exception ex)
        {
        	return Result.Fail;
        }
	}
	
//----------------------------------------Utility._2_end------------------------------------------//

//----------------------------------------Symbology Settings_start------------------------------------------//	
    /**
     * Sys Set Scanner Language.
     * @param Language language code
     * @return  Enum
     */
    public static Result SysSetLanguage(int Language)
    {
    	byte[] Command = new byte[9];
        try
        {
            Command[0] = 2;
            // 3 plus one data byte for the language.
            Protocol.LL = 4;
            Command[1] = Protocol.LL;
            Protocol.HL = 0x00;
            Command[2] = Protocol.HL;
            Command[3] = 81;
			Protocol.CMD = 100;
            Command[4] = 100;
			Protocol.PARA = 15;
            Command[5] = Protocol.PARA;
            // Only the low 8 bits of Language are sent.
            Command[6] = (byte)Language;
            Command[7] = 3;
            Command[8] = (byte)Protocol.LRCCalculator(Command);
            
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
    
    /**
     * Bytes come most significant first, which is ByteBuffer's default order, so 0x01020304 gives
     * {1, 2, 3, 4}. The order call after putInt does not alter bytes already written.
     */
    private static byte[] intToByteArray(int i) {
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
        	byte[] Command = new byte[12];
        	byte[] byt0 = intToByteArray(SymEnable0);
        	
        	byte scannertype = (byte) 0x00;
        	// Queries the scanner first, which can take several seconds. Types 1 to 4 are sent
        	// unchanged as the parameter; anything else fails before sending and marks
        	// Protocol.ScannerType as -1.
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
        			Protocol.ScannerType = -1;
                    return Result.Fail;
        		}
        	}

            Command[0] = 2;
            // 3 plus four enable bytes.
            Protocol.LL = 7;
            Command[1] = Protocol.LL;
            Protocol.HL = 0x00;
            Command[2] = Protocol.HL;
            Command[3] = 81;
			Protocol.CMD = 16;
            Command[4] = 16;
			Protocol.PARA = scannertype;
            Command[5] = Protocol.PARA;

            Command[6] = byt0[0];
            Command[7] = byt0[1];
            Command[8] = byt0[2];
            Command[9] = byt0[3];

            Command[10] = 3;
            Command[11] = (byte)Protocol.LRCCalculator(Command);
            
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
     * SE4710EnableSymbologies.
     * @param SymEnable0 : first symbology enable bits
     * @param SymEnable1 : second symbology enable bits
     */
    public static Result SE4710EnableSymbologies(int SymEnable0, int SymEnable1)
    {
        try
        {
        	byte[] Command = new byte[16];
        	byte[] byt0 = intToByteArray(SymEnable0);
        	byte[] byt1 = intToByteArray(SymEnable1);
        	
        	// The parameter is fixed at 4 and the scanner is not queried.
        	byte scannertype = 4;

            Command[0] = 2;
            // 3 plus eight enable bytes: two ints, each most significant byte first.
            Protocol.LL = 11;
            Command[1] = Protocol.LL;
            Protocol.HL = 0x00;
            Command[2] = Protocol.HL;
            Command[3] = 81;
			Protocol.CMD = 16;
            Command[4] = 16;
			Protocol.PARA = scannertype;
            Command[5] = Protocol.PARA;

            Command[6] = byt0[0];
            Command[7] = byt0[1];
            Command[8] = byt0[2];
            Command[9] = byt0[3];
            Command[10] = byt1[0];
            Command[11] = byt1[1];
            Command[12] = byt1[2];
            Command[13] = byt1[3];
            Command[14] = 3;
            Command[15] = (byte)Protocol.LRCCalculator(Command);
            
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
        	// A null DetailBuffer throws inside the try and yields Fail.
        	int buffersize = DetailBuffer.length;
        	byte[] Command = new byte[8 + buffersize];
        	
        	byte scannertype = (byte) 0x00;
        	int type = SysGetScannerType();
        	// The scanner type picks the command: 18, 20, 22 or 24 for types 1 to 4. An unknown
        	// type fails without changing Protocol.ScannerType.
        	switch(type)
        	{
        		case 1:
        		{
        			scannertype = 18;
        			break;
        		}
        		case 2:
        		{
        			scannertype = 20;
        			break;
        		}
        		case 3:
        		{
        			scannertype = 22;
        			break;
        		}
        		case 4:
        		{
        			scannertype = 24;
        			break;
        		}
        		default:
        		{
                    return Result.Fail;
        		}
        	}

            Command[0] = 2;
            // The length goes in LL alone; HL stays 0 here.
            Protocol.LL = (byte)(3 + buffersize);
            Command[1] = Protocol.LL;
            Protocol.HL = 0x00;
            Command[2] = Protocol.HL;
            Command[3] = 81;
            Protocol.CMD = scannertype;
            Command[4] = scannertype;
            // Only the low byte of symbologyID is sent.
            Protocol.PARA = (byte)symbologyID;
            Command[5] = Protocol.PARA;
            for(int i=0; i<buffersize; i++)
            {
            	Command[6 + i] = DetailBuffer[i];
            }
            Command[6 + buffersize] = 3;
            Command[7 + buffersize] = (byte)Protocol.LRCCalculator(Command);
            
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
            Command[7] = (byte)Protocol.LRCCalculator(Command);
            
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
    	byte[] readBuf = ReceiveBuffer;

        // Posts what 2, with arg1 the length, arg2 -1 and obj the same array rather than a copy,
        // so later changes to the buffer are visible to the handler. A null buffer or handler
        // throws here.
        mHandler.obtainMessage(2, readBuf.length, -1, readBuf)
        .sendToTarget();
        
        // Cleared before any ACK is sent.
        Protocol.Notification_RC = 0;
        // The notification ACK is sent only when mACKEnable is false.
        if( !mACKEnable)
        {
			NotificationACK();
        }
    }
	
};
