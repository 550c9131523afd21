package com.SynoLor.PMSyncService;

import java.io.UnsupportedEncodingException;

/**
 * Static helpers that build fixed-layout command frames and send them through
 * mBluetoothChatService. Every frame starts with 2 and then LL, HL and 81, followed by CMD, PARA
 * and the payload. It ends with end code 3 and a checksum byte.
 */
public class SendCommand
{
	/**
	 * Must be set before any command is called. While it is null, getState throws, and every
	 * command returns its failure value.
	 */
	public static BluetoothChatService mBluetoothChatService = null;


	/**
	 * Any null line argument ends in Result.Fail. Each line is cropped by display width into its
	 * own 20-byte slot.
	 */
	public static Result SysSetAlertMessageEx(int BeepType, int VibratorInterval, String FirtstLine, String SecondLine, String ThirdLine, String FourthLine) {
		// Header bytes 0..7, four 20-byte line slots at 8, 28, 48 and 68, end code at 88 and
		// checksum at 89: 8 + 80 + 2 = 90.
		byte[] buffer = new byte[(10 + 4*20)];

		String FirstLineRecode = null;
		byte[] FirstLineByte = null;

		String SecondLineRecode = null;
		byte[] SecondLineByte = null;

		String ThirdLineRecode = null;
		byte[] ThirdLineByte = null;

		String FourthLineRecode = null;
		byte[] FourthLineByte = null;

		// Slot bytes that no character fills must stay zero, because they pad each line.
		for(int i = 0; i < buffer.length; i++){
			buffer[i] = 0;
		}
		try
		{
			//for send
			buffer[0] = 2;
			// LL counts the bytes from CMD through the end code. Here that is 4..88, which is 85 =
			// 0x55.
			Protocol.LL = (byte)(0x55 & 0xff);
			buffer[1] = Protocol.LL;
			Protocol.HL = (byte)(0x00 & 0xff);
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = (byte)(0x62 & 0xff);
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = (byte)(0x07 & 0xff);
			buffer[5] = Protocol.PARA;
			// Only the low 8 bits of BeepType and VibratorInterval are sent.
			buffer[6] = (byte)BeepType;
			buffer[7] = (byte)VibratorInterval;
			//Message 1 Line

			try
			{
				// This round trip turns characters that MS949 cannot encode into replacement
				// characters, so the next getBytes yields only MS949 bytes.
				FirstLineRecode = new String(FirtstLine.getBytes("MS949"), "MS949");
			}

			catch (UnsupportedEncodingException e1)
			{
				// If MS949 is unsupported, the recoded string stays null. The next getBytes then
				// throws, and the outer catch returns Fail.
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
				// Width budget for the line: each double-byte character costs 16, each printable
				// single byte costs 10, and the total must stay below 0x80 (128).
				int FixelKOR = 0x00;
				int FixelENG = 0x00;
				int FixelSum = 0x00;

				// i is both the byte index and the offset inside the slot. Bytes below 0x20 add no
				// width, but they still advance the offset and leave a zero at that position.
				for	(int i = 0; i < FirstLineByte.length; i++)
				{
					// A negative byte is the lead byte of an MS949 double-byte character, so it is
					// copied together with the byte that follows it.
					if(FirstLineByte[i] < 0)
					{
						FixelKOR++;
						FixelSum = (FixelKOR * 16) + (FixelENG * 10);

						// 7 double-byte characters cost 112. The 8th would cost 128, so at most 7
						// of them (14 bytes) fit on a line.
						if(FixelSum >= 0x80)
						{
							break;
						}

						else
						{
							buffer[8+i] = FirstLineByte[i];
							//KOR
							buffer[9+i] = FirstLineByte[i+1];
							// Skips the trail byte that was just copied.
							i++;
						}
					}

					else if(FirstLineByte[i] >= 0x20)
					{
						FixelENG++;
						FixelSum = (FixelKOR * 16) + (FixelENG * 10);

						if(FixelSum >= 0x80)
						{
							// 12 ASCII characters cost 120. The 13th brings the sum to 130 and is
							// still kept before the loop stops, as is any mix summing to exactly
							// 130, such as 5 double-byte and 5 single-byte characters.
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
				// A lead byte at the very end of the array makes i+1 out of range. The whole slot
				// is then blanked, and the message is still sent with this line empty.
				for(int i = 0; i < 20; i++)
				{
					buffer[8+i] = 0;
				}
			}

			// Second line: same width rules, slot at offset 28.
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


			// Third line: same width rules, slot at offset 48.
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

			// Fourth line: same width rules, slot at offset 68.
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

			// The end code must be in place before the checksum is computed from the buffer. The
			// checksum byte is still zero at that point.
			buffer[88] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[89] = LRC;

			// Any state other than 3 returns NotConnected without sending anything.
			if(mBluetoothChatService.getState() != 3)
			{
				return Result.NotConnected;
			}

			else
			{
				BTWrite(buffer);

				// 0 means the ACK arrived. The frame is sent at most twice in total.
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
						// The ACK already arrived, so the resend only waits for the response.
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
					// No ACK arrived. The frame is resent once, and both the ACK and the response
					// are awaited again.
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
			// Null arguments, a null service and encoding failures all end up here.
			return Result.Fail;
		}
	}


	//
	// SysSetDateTime
	//

	public static Result SysSetDateTime(String Datetime)
	{
		// 8 bytes of framing plus 14 date-time bytes. LL = 0x11 = 17 covers bytes 4..20.
		byte[] buffer = new byte[(8+14)];

		try
		{
			// Uses the platform default charset. Fewer than 14 bytes throws and returns Fail;
			// bytes beyond the 14th are ignored.
			byte[] DatetimeBuff = Datetime.getBytes();

			//for send
			buffer[0] = 2;
			Protocol.LL = (byte)(0x11 & 0xff);
			buffer[1] = Protocol.LL;
			Protocol.HL = (byte)(0x00 & 0xff);
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = (byte)(0x64 & 0xff);
			buffer[4] = Protocol.CMD;

			//Parameter
			Protocol.PARA = (byte)(0x02 & 0xff);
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
	// SysSetDateTimeFirst
	//

	public static Result SysSetDateTimeFirst(String Datetime)
	{
		// Builds the same frame and follows the same retry sequence as SysSetDateTime.
		byte[] buffer = new byte[(8+14)];

		try
		{
			byte[] DatetimeBuff = Datetime.getBytes();

			//for send
			buffer[0] = 2;
			Protocol.LL = (byte)(0x11 & 0xff);
			buffer[1] = Protocol.LL;
			Protocol.HL = (byte)(0x00 & 0xff);
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = (byte)(0x64 & 0xff);
			buffer[4] = Protocol.CMD;

			//Parameter
			Protocol.PARA = (byte)(0x02 & 0xff);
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
		// A request frame with no payload. LL = 3 covers CMD, PARA and the end code.
		byte[] buffer = new byte[(7+1)];

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = (byte)(0x03 & 0xff);
			buffer[1] = Protocol.LL;
			Protocol.HL = (byte)(0x00 & 0xff);
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = (byte)(0x64 & 0xff);
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = (byte)(0x03 & 0xff);
			buffer[5] = Protocol.PARA;
			//EndCode
			buffer[6] = 3;
			byte LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;

			if(mBluetoothChatService.getState() != 3)
			{
				// -1 is the failure value for every path of this method.
				return -1;
			}

			else if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(buffer);

				int result = CheckDLEACK(500);

				if(result == 0)
				{
					int GetBattery = GetBattery();

					// A reported level of 0 is also returned as -1.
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
					// The retry writes through the service directly instead of through BTWrite.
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

	/**
	 * Polls Protocol.GetBattery until it is non-negative or 5000 ms pass. Returns -1 on timeout.
	 */
	private static int GetBattery()
	{
		int timeout = 0;
		int GetBattery = -1;
		long tick = System.currentTimeMillis();

		// Busy-wait up to 5 seconds for the battery response
		while(true)
		{
			if(System.currentTimeMillis() - tick > 5000)
			{
				break;
			}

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

		// Resets the shared value to -1, so the next request cannot read a stale level.
		Protocol.GetBattery = -1;
		return GetBattery;
	}


	//
	// SysGetDeviceFirstFWVersion
	//

	public static String SysGetDeviceFirstFWVersion()
	{
		byte[] buffer = new byte[(7+1)];

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = (byte)(0x03 & 0xff);
			buffer[1] = Protocol.LL;
			Protocol.HL = (byte)(0x00 & 0xff);
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = (byte)(0x64 & 0xff);
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = (byte)(0x04 & 0xff);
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
					// Waits before sending. This path never waits for an ACK, and an interrupt is
					// ignored.
					Thread.sleep(3000); //3000ms 지연
				}
				catch (InterruptedException e)
				{

				}

				BTWrite(buffer);

				byte[] GETDeviceFWVersion = GetDeviceFWVersion();

				// Clears the shared ACK flag directly, because CheckDLEACK is not called on this
				// path.
				Protocol.CheckDLEACK = false;

				// On timeout the array is null. The length access then throws, and the method
				// returns null. Bytes are decoded with the default charset.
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
		byte[] buffer = new byte[(7+1)];

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = (byte)(0x03 & 0xff);
			buffer[1] = Protocol.LL;
			Protocol.HL = (byte)(0x00 & 0xff);
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = (byte)(0x64 & 0xff);
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = (byte)(0x04 & 0xff);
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

	/**
	 * Polls for the firmware-version bytes for up to 5000 ms. Returns null on timeout.
	 */
	private static byte[] GetDeviceFWVersion()
	{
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

		// Clears the shared field, so a later request cannot pick up this reply.
		Protocol.SYSTEM_GetDeviceFirmwareVersion = null;
		return DeviceFirmwareVersion;
	}


	//
	// SysGetDeviceSerialNumber
	//

	public static String SysGetDeviceSerialNumber()
	{
		byte[] buffer = new byte[(7+1)];

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = (byte)(0x03 & 0xff);
			buffer[1] = Protocol.LL;
			Protocol.HL = (byte)(0x00 & 0xff);
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = (byte)(0x64 & 0xff);
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = (byte)(0x05 & 0xff);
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

	/**
	 * Polls for the serial-number bytes for up to 5000 ms. Returns null on timeout.
	 */
	private static byte[] DeviceGetSerialNumber()
	{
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

		// Clears the shared field, so a later request cannot pick up this reply.
		Protocol.SYSTEM_GetDeviceSerialNumber = null;
		return DeviceSerialNumber;
	}
	//
	// SysSetButtonLock
	//

	public static Result SysSetButtonLock(boolean ButtonLock)
	{
		byte[] buffer = new byte[(7+2)];
		// true is sent as 1, false as 0.
		int ButtonEnable = ButtonLock ? 1 : 0;

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = (byte)(0x04 & 0xff);
			buffer[1] = Protocol.LL;
			Protocol.HL = (byte)(0x00 & 0xff);
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = (byte)(0x64 & 0xff);
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = (byte)(0x06 & 0xff);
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
		int APEnable = AutoEXITEnable ? 1 : 0;

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = (byte)(0x04 & 0xff);
			buffer[1] = Protocol.LL;
			Protocol.HL = (byte)(0x00 & 0xff);
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = (byte)(0x64 & 0xff);
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = (byte)(0x08 & 0xff);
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
		byte[] buffer = new byte[(7+2)];
		// Only the low 8 bits are sent; for example, 256 goes out as 0.
		int InvertChg  = DisplayFormat;

		try
		{
			//for send
			buffer[0] = 2;
			Protocol.LL = (byte)(0x04 & 0xff);
			buffer[1] = Protocol.LL;
			Protocol.HL = (byte)(0x00 & 0xff);
			buffer[2] = Protocol.HL;
			buffer[3] = 81;
			Protocol.CMD = (byte)(0x64 & 0xff);
			buffer[4] = Protocol.CMD;
			//Parameter
			Protocol.PARA = (byte)(0x0a & 0xff);
			buffer[5] = Protocol.PARA;
			buffer[6] = (byte)InvertChg;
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
}
