package com.SynoLor.PMSyncService;

/**
 * Builds frames of STX, LL, HL, node 0x51, CMD, PARA, data, ETX and LRC, and sends them over
 * mBluetoothChatService. LL counts the node, CMD, PARA and data bytes. One data byte gives LL 4 in
 * a 9-byte frame, and no data gives LL 3 in an 8-byte frame. Each call also leaves its header in
 * Protocol's static LL, HL, CMD and PARA fields.
 */
public class SendCommand {

	/**
	 * Must be set before any command is sent. If it is null, getState throws, the exception is
	 * swallowed, and callers get Fail or null instead of NotConnected.
	 */
	public static BluetoothChatService mBluetoothChatService = null;

    	/**
    	 * Sends CMD 0x20, PARA 0x10 with 1 or 0 in the data byte. Returns NotConnected without
    	 * writing anything when the link is not in state 3.
    	 */
    	public static Result BTSetDisconnectButton(boolean DisconnectButtonEnable) {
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
			send_buff[6] = (byte) (( DisconnectButtonEnable ) ? 1:0);
			send_buff[7] = 0x03;	// ETX
			// The LRC is taken over the whole buffer after ETX is written, while the last slot
			// still holds 0. Changing any byte after this call would leave the checksum stale.
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
			send_buff[8] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) 
			{
				return Result.NotConnected;
	        	}
		
			//send data to slave
			SendCommand.BTWrite(send_buff);
			// There are at most two writes. If the DLE ACK arrives but the response does not, the
			// frame is resent and only the response is awaited. If the ACK is missing, the resend
			// must produce both. The timeouts add up to 10.5 s on the first path (500 + 5000 +
			// 5000) and 6 s on the second (500 + 500 + 5000).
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

    	/**
    	 * Sends CMD 0x22, PARA 0x01. Only the low 8 bits of PowerEnable go out, so 256 is sent as
    	 * 0.
    	 */
    	public static Result BTSetPower(int PowerEnable) {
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
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

    	/**
    	 * Sends CMD 0x30, PARA 0x01 with USBMode cut to one byte.
    	 */
    	public static Result USBSetMode(int USBMode) {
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
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

    	/**
    	 * CMD 0x40 is shared by NFCSetPower, NFCEnableTagType, NFCGetFWVersion and
    	 * NFCEnableAutoDetect, and PARA 1 to 4 picks among them. PowerEnable is cut to one byte.
    	 */
    	public static Result NFCSetPower(int PowerEnable) {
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
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

    	/**
    	 * TagType is sent as a single byte, so values above 255 wrap.
    	 */
    	public static Result NFCEnableTagType(int TagType) {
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
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

    	/**
    	 * Returns null when not connected, when the ACK is still missing after one resend, when no
    	 * reply comes within 5 s, or on an exception, so null alone does not tell these cases
    	 * apart. An acknowledged request whose reply never comes is not resent.
    	 */
    	public static String NFCGetFWVersion() {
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
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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
				data = NFCFWVersion();
				if(data != null) {
					// The reply bytes are decoded with the platform default charset.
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

		return null;
    	}

    	/**
    	 * Polls Protocol.NFC_GetFirmwareVersion, which is filled outside this class, until it is
    	 * non-null or just over 5000 ms have passed.
    	 */
    	private static  byte[] NFCFWVersion() {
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

		// Cleared on both outcomes, so a later request does not pick up this reply.
		Protocol.NFC_GetFirmwareVersion = null;
		return nReturn;		
	}

    	/**
    	 * Sends CMD 0x40, PARA 0x04 with 1 or 0 in the data byte.
    	 */
    	public static Result NFCEnableAutoDetect(boolean AutoDetect) {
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
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

    	/**
    	 * Sends CMD 0x41, PARA 0x01 with no data byte. Reply handling and null cases match
    	 * NFCGetFWVersion, but the raw reply bytes are returned.
    	 */
    	public static byte[] NFCGetDetectInfo() {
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
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

	/**
	 * Uses the same wait and clear as NFCFWVersion, on Protocol.NFC_DetectInfo.
	 */
	private static byte[] NFCDetectInfo() {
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

    	/**
    	 * Sends CMD 0x41, PARA 0x02 with no data byte, so the frame is 8 bytes with LL 3.
    	 */
    	public static Result NFCReadComplete() {
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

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
			Protocol.PARA = 0x02;
			send_buff[5] = Protocol.PARA;
			send_buff[6] = 0x03;	// ETX
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

    	/**
    	 * A null key throws out of this method, because its length is read before the try block.
    	 * The key bytes go between PARA and ETX, so the frame is 8 + key length bytes and LL is 3
    	 * + key length. A 6-byte key gives LL 9 and a 14-byte frame.
    	 */
    	public static Result NFCMifareClassicSetKey(byte[] SetKey) {
		Result nReturn;
        	byte checkLRC;
        	int checkResult;
	
		byte[] send_buff = new byte[8+SetKey.length];
	
		try
		{	
			send_buff[0] = 0x02;	// STX
			// The cast keeps only the low 8 bits and HL stays 0, so a 253-byte key would give LL
			// 0.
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
			// After the loop, i equals the key length. ETX therefore lands at index 6 + length and
			// the LRC fills the last slot at 7 + length.
			send_buff[6+i] = 0x03;	// ETX
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

    	/**
    	 * CMD 0x42 covers the MIFARE Classic calls: PARA 1 sets the key, 2 authenticates a block,
    	 * 3 authenticates a sector, 4 reads a block and 5 reads a sector. Two data bytes give LL 5
    	 * in a 10-byte frame.
    	 */
    	public static Result NFCMifareClassicAuthenticateBlock(int AuthBlock, byte SelectTypeAB) {
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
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
			// The key selector goes before the block number on the wire, the reverse of the
			// parameter order.
			send_buff[6] = SelectTypeAB;
			send_buff[7] = (byte) AuthBlock;
			send_buff[8] = 0x03;	// ETX
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

    	/**
    	 * Same as NFCMifareClassicAuthenticateBlock but with PARA 0x03, keeping the
    	 * selector-then-sector byte order.
    	 */
    	public static Result NFCMifareClassicAuthenticateSector(int AuthSector, byte SelectTypeAB) {
        	byte[] send_buff;
		Result nReturn;
        	byte checkLRC;
        	int checkResult;

		try
		{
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
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

    	/**
    	 * ReadBlock is sent as one byte. Reply handling and null cases match NFCGetFWVersion.
    	 */
    	public static byte[] NFCMifareClassicReadBlock(int ReadBlock) {
        	byte[] send_buff;
		byte[] byBlockData;
        	byte checkLRC;
        	int checkResult;
        	byte[] data;

		try
		{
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
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

	/**
	 * Uses the same wait and clear as NFCFWVersion, on Protocol.NFC_ReadBlcok.
	 */
	private static byte[] NFCReadBlock() {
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

    	/**
    	 * ReadSector is sent as one byte with PARA 0x05. Reply handling and null cases match
    	 * NFCGetFWVersion.
    	 */
    	public static byte[] NFCMifareClassicReadSector(int ReadSector) {
        	byte[] send_buff;
		byte[] bySectorData;
        	byte checkLRC;
        	int checkResult;
        	byte[] data;

		try
		{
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
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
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

	/**
	 * Uses the same wait and clear as NFCFWVersion, on Protocol.NFC_ReadSector.
	 */
	private static byte[] NFCReadSector() {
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

    	/**
    	 * A null APDU throws out of this method, because its length is read outside the try block.
    	 * The framing matches NFCMifareClassicSetKey with the APDU as data: a 5-byte APDU gives LL
    	 * 8 and a 13-byte frame. Every failure returns null. An acknowledged send whose reply
    	 * never arrives is not resent.
    	 */
    	public static byte[] NFCTypeADataExchange(byte[] APDU) {
		byte[] byDataExchange;
        	byte checkLRC;
		int DataLength = APDU.length;
        	int checkResult;
	
		byte[] send_buff = new byte[8+DataLength];
	
		try
		{	
			send_buff[0] = 0x02;	// STX
			Protocol.LL = (byte)( 0x03+DataLength);
			send_buff[1] = Protocol.LL;
			Protocol.HL =0x00;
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
			// Here i equals DataLength, so ETX and the LRC fill the last two slots of the 8 +
			// DataLength buffer.
			send_buff[6+i] = 0x03;	// ETX
			checkLRC = (byte) Protocol.LRCCalculator(send_buff);
			send_buff[7+i] = checkLRC;
		
			// state 3: connected
			if (mBluetoothChatService.getState() != 3) {
				return null;
	        	}
	
			//send data to slave
			SendCommand.BTWrite(send_buff);
			checkResult = CheckDLEACK(500);
			if (checkResult == 0) {
				byDataExchange = NFCGetTypeADataExchange();
				if (byDataExchange != null) {
		    			return byDataExchange;
				}
			}	
			else	{
				// Retry again
				mBluetoothChatService.write(send_buff);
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

	/**
	 * Uses the same wait and clear as NFCFWVersion, on Protocol.NFC_TypeADataExchange.
	 */
	private static byte[] NFCGetTypeADataExchange() {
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

}
