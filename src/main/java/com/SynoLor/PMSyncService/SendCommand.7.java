package com.SynoLor.PMSyncService;

import android.os.Handler;
import android.util.Log;

public class SendCommand {
	public static BluetoothChatService mBluetoothChatService;
	public static Handler mHandler;
	public static boolean mACKEnable;
	public static void PacketData(byte[] ReceiveBuffer) {
		byte[] PacketData = new byte[ReceiveBuffer.length];

		PacketData = ReceiveBuffer;

		if (PacketData.length < 4) {
			return;
		}

		switch (PacketData[3]) {
		case (byte) 0x52: /* R */
			try {
				byte LRC = Protocol.LRCCalculator(PacketData);
				if (Protocol.LRCCalcEnable == true) {
					// LL and HL are unsigned length bytes
					if (PacketData[(PacketData[1] & 0xFF) + ((PacketData[2] & 0xFF) * 256) + 4] == LRC) {
						ProcessPacketData(PacketData);
					} else {
						mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
					}
				}else {
					ProcessPacketData(PacketData);
				}
			} catch (Exception e) {
				mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
			}
			break;
		case (byte) 0x4E: /* N */
			// Process Notification
			int LL = 0; /* LL */
			int HL = 0; /* HL */
			int SendCommandCnt = 0;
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

			SendCommandCnt = (LL + (HL * 256));

			if (SendCommandCnt < 2 || PacketData.length < 5) {
				mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
				break;
			}

			byte[] NotiBuffer = new byte[SendCommandCnt - 2];

			switch (PacketData[4]) {
			case (byte) 0x01: /* Barcode */
				try {
					for (int i = 0; i < (SendCommandCnt - 2); i++) {
						NotiBuffer[i] = PacketData[5 + i];
					}
					mHandler.obtainMessage(2, NotiBuffer.length, -1, NotiBuffer).sendToTarget();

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
			case (byte) 0x02: /* NFC Tag ID */
				try {
					for (int i = 0; i < (SendCommandCnt - 2); i++) {
						NotiBuffer[i] = PacketData[5 + i];
					}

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
			case (byte) 0x03: /* MagneticStripe Data */
				try {
					for (int i = 0; i < (SendCommandCnt - 2); i++) {
						NotiBuffer[i] = PacketData[5 + i];
					}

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
			case (byte) 0x04:
				Protocol.BatchMode = 0;
				NotiBuffer = new byte[5];
				NotiBuffer[0] = (byte) (0x3C);
				NotiBuffer[1] = (byte) (0x45);
				NotiBuffer[2] = (byte) (0x4E);
				NotiBuffer[3] = (byte) (0x44);
				NotiBuffer[4] = (byte) (0x3E);
				mHandler.obtainMessage(15, NotiBuffer.length, -1, NotiBuffer).sendToTarget();
				break;
			case (byte) 0x05: /* Sleep Event */
				try {
					for (int i = 0; i < (SendCommandCnt - 2); i++) {
						NotiBuffer[i] = PacketData[5 + i];
					}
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
			case (byte) 0x06: /* ScanEvent */
				try {

					for (int i = 0; i < (SendCommandCnt - 2); i++) {
						NotiBuffer[i] = PacketData[5 + i];
					}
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
			default:
				break;
			}

			break;
		}

	}

	private static void ProcessPacketData(byte[] PacketData) {

		if ((PacketData[5] == (byte) 0x0B) & (PacketData[4] == (byte) 0x20)) {
			byte[] GetMACAdress = new byte[PacketData[1] - 4];
			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				GetMACAdress[i] = PacketData[7 + i];
			}
			Protocol.BLUETOOTH_GetMACAdress = GetMACAdress;
		} else if ((PacketData[5] == (byte) 0x0C)
				& (PacketData[4] == (byte) 0x20)) {
			byte[] GetFirmwareVersion = new byte[PacketData[1] - 4];
			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				GetFirmwareVersion[i] = PacketData[7 + i];
			}
			Protocol.BLUETOOTH_GetFirmwareVersion = GetFirmwareVersion;
		} else if ((PacketData[5] == (byte) 0x04)
				& (PacketData[4] == (byte) 0x64)) {
			byte[] GetDeviceFirmwareVersion = new byte[PacketData[1] - 4];
			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				GetDeviceFirmwareVersion[i] = PacketData[7 + i];
			}
			Protocol.SYSTEM_GetDeviceFirmwareVersion = GetDeviceFirmwareVersion;
		} else if ((PacketData[5] == (byte) 0x05)
				& (PacketData[4] == (byte) 0x64)) {
			byte[] GetDeviceSerialNumber = new byte[PacketData[1] - 4];
			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				GetDeviceSerialNumber[i] = PacketData[7 + i];
			}
			Protocol.SYSTEM_GetDeviceSerialNumber = GetDeviceSerialNumber;
		} else if ((PacketData[5] == (byte) 0x02)
				& (PacketData[4] == (byte) 0x6A)) {
			byte[] GetScannerSerialNumber = new byte[PacketData[1] - 4];

			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				GetScannerSerialNumber[i] = PacketData[7 + i];
			}

			Protocol.SYSTEM_GetScannerSerialNumber = GetScannerSerialNumber;
		} else if ((PacketData[5] == (byte) 0x04)
				& (PacketData[4] == (byte) 0x6A)) {
			byte[] GetPartNumber = new byte[PacketData[1] - 4];

			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				GetPartNumber[i] = PacketData[7 + i];
			}

			Protocol.SYSTEM_GetPartNumber = GetPartNumber;
		} else if ((PacketData[5] == (byte) 0x06)
				& (PacketData[4] == (byte) 0x6A)) {
			byte[] GetBoardSerialNumber = new byte[PacketData[1] - 4];

			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				GetBoardSerialNumber[i] = PacketData[7 + i];
			}
			Protocol.SYSTEM_GetBoardSerialNumber = GetBoardSerialNumber;
		} else if ((PacketData[5] == (byte) 0x02)
				& (PacketData[4] == (byte) 0x6C)) {
			int HLData = PacketData[2];
			int LLData = 0;
			if (PacketData[1] < 0) {
				LLData = PacketData[1] + 256;
			} else {
				LLData = PacketData[1];
			}

			byte[] GetExportSettings = new byte[(LLData + (HLData * 256)) - 4];

			for (int i = 0; i < (LLData + (HLData * 256)) - 4; i++) {
				GetExportSettings[i] = PacketData[7 + i];
			}

			Protocol.SYSTEM_GetExportSettings = GetExportSettings;
		} else if ((PacketData[5] == (byte) 0x03)
				& (PacketData[4] == (byte) 0x40)) {
			byte[] NFCGetFirmwareVersion = new byte[PacketData[1] - 4];
			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				NFCGetFirmwareVersion[i] = PacketData[7 + i];
			}
			Protocol.NFC_GetFirmwareVersion = NFCGetFirmwareVersion;
		} else if ((PacketData[5] == (byte) 0x01)
				& (PacketData[4] == (byte) 0x41)) {
			byte[] NFCDetectInfo = new byte[PacketData[1] - 4];
			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				NFCDetectInfo[i] = PacketData[7 + i];
			}
			Protocol.NFC_DetectInfo = NFCDetectInfo;
		} else if (((PacketData[5] == (byte) 0x04)
				& (PacketData[4] == (byte) 0x42))
				|| ((PacketData[5] == (byte) 0x20) && (PacketData[4] == (byte) 0x45))) {
			byte[] NFCReadBlock = new byte[PacketData[1] - 4];
			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				NFCReadBlock[i] = PacketData[7 + i];
			}
			Protocol.NFC_ReadBlcok = NFCReadBlock;
		} else if ((PacketData[5] == (byte) 0x05)
				& (PacketData[4] == (byte) 0x42)) {
			byte[] NFCReadSector = new byte[PacketData[1] - 4];
			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				NFCReadSector[i] = PacketData[7 + i];
			}
			Protocol.NFC_ReadSector = NFCReadSector;
		} else if ((PacketData[5] == (byte) 0x01)
				& (PacketData[4] == (byte) 0x43)) {
			byte[] TypeAData = new byte[PacketData[1] - 4];
			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				TypeAData[i] = PacketData[7 + i];
			}
			Protocol.NFC_TypeADataExchange = TypeAData;
		} else if ((PacketData[5] == (byte) 0x01)
				& (PacketData[4] == (byte) 0x44)) {
			byte[] TypeBData = new byte[PacketData[1] - 4];
			for (int i = 0; i < PacketData[1] - 4; i++) {
				TypeBData[i] = PacketData[7 + i];
			}
			Protocol.NFC_TypeBDataExchange = TypeBData;
		} else if ((PacketData[5] == (byte) 0x2B) & (PacketData[4] == (byte) 0x45)) {
			byte[] SysInfo = new byte[PacketData[1] - 4];
			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				SysInfo[i] = PacketData[7 + i];
			}
			Protocol.NFC_SysInfo = SysInfo;
		} else if ((PacketData[5] == (byte) 0x2C) & (PacketData[4] == (byte) 0x45)) {
			byte[] SecurityStatus = new byte[PacketData[1] - 4];

			for (int i = 0; i < (PacketData[1]) - 4; i++) {
				SecurityStatus[i] = PacketData[7 + i];
			}
			Protocol.NFC_MultipleBlockSecurityStatus = SecurityStatus;
		} else if ((PacketData[5] == (byte) 0x0E)
				& (PacketData[4] == (byte) 0x64)) {
			Protocol.GetScannerType = PacketData[7];
		} else if ((PacketData[5] == (byte) 0x01)
				& (PacketData[4] == (byte) 0x60)) {
			byte[] newbyte = new byte[2];
			newbyte[0] = PacketData[7];
			newbyte[1] = PacketData[8];
			Protocol.GetNumberOfBarcodes = newbyte;
		} else if ((PacketData[5] == (byte) 0x02)
				& (PacketData[4] == (byte) 0x60)) {
			byte[] newbyte = new byte[2];
			newbyte[0] = PacketData[7];
			newbyte[1] = PacketData[8];
			int GetLineByte = newbyte[0];
			int secondbyte = newbyte[1];

			if(secondbyte<0)
				secondbyte = 256+secondbyte;
			
			if(GetLineByte <0)
						GetLineByte = 256+GetLineByte;
					
			int total = (GetLineByte*16*16)+ secondbyte;
			Protocol.GetFreeMemoryAvailable = total;
		} else if ((PacketData[5] == (byte) 0x03)
				& (PacketData[4] == (byte) 0x64)) {
			Protocol.GetBattery = PacketData[7];
		} else if ((PacketData[5] == (byte) 0x03)
				& (PacketData[4] == (byte) 0x6C)) {
			Protocol.BatchMode = 1;
			Protocol.Response_Result = PacketData[6];
		} else {
			Protocol.Response_Result = PacketData[6]; /* Parameter */
		}
	}

	/**
	 * @Description Notification ACK
	 */
	public static void NotificationACK() {
		byte byte_send[] = new byte[8];

		byte_send[0] = (byte) 0x02;
		Protocol.LL = 0x03;
		byte_send[1] = (byte) Protocol.LL;
		Protocol.HL = 0x00;
		byte_send[2] = (byte) Protocol.HL;
		byte_send[3] = (byte) 0x41; /* A */
		byte_send[4] = (byte) Protocol.Notification_NID;
		Protocol.RC = Protocol.Notification_RC;
		byte_send[5] = (byte) Protocol.RC;
		byte_send[6] = (byte) 0x03;
		byte LRC = Protocol.LRCCalculator(byte_send);
		byte_send[7] = LRC;

		if (mBluetoothChatService.getState() != 3)
			return;
		else
			mBluetoothChatService.write(byte_send);
		Protocol.Notification_RC = -1;
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {

		}
	}

	public static void BarcodeAKCMessage(byte ACKMessage) {
		byte byte_send[] = new byte[8];

		byte_send[0] = (byte) 0x02;
		Protocol.LL = 0x03;
		byte_send[1] = (byte) Protocol.LL;
		Protocol.HL = 0x00;
		byte_send[2] = (byte) Protocol.HL;
		byte_send[3] = (byte) 0x41; /* A */
		Protocol.Notification_NID = 0x01;
		byte_send[4] = (byte) Protocol.Notification_NID;
		Protocol.RC = ACKMessage;
		byte_send[5] = (byte) Protocol.RC;
		byte_send[6] = (byte) 0x03;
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
		byte byte_send[] = new byte[8];

		byte_send[0] = (byte) 0x02;
		Protocol.LL = 0x03;
		byte_send[1] = (byte) Protocol.LL;
		Protocol.HL = 0x00;
		byte_send[2] = (byte) Protocol.HL;
		byte_send[3] = (byte) 0x41; /* A */
		Protocol.Notification_NID = 0x02;
		byte_send[4] = (byte) Protocol.Notification_NID;
		Protocol.RC = ACKMessage;
		byte_send[5] = (byte) Protocol.RC;
		byte_send[6] = (byte) 0x03;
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
		int result = -1;
		long tick = System.currentTimeMillis();
		boolean TimeOut = false;
		while (true) {
			if ((System.currentTimeMillis() - tick) > Timeout) {
				TimeOut = true;
				break;
			}
			if (Protocol.Response_Result == 0) {
				result = 0;
				break;
			}

			if (Protocol.Response_Result == 1) {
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

		StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber;
		for (int x = 0; x < ba.length; x++) {
			hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}

	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * @Description 받은 byte를 string으로 파싱한다.
	 * @param bytes
	 * @return
	 */
	private static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		try {

			for (int j = 0; j < bytes.length; j++) {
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
			hex.append(Integer.toHexString((int) chars[i]));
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

		if (pData != null) {
			nCheckSize = pData.length;
		}
		// Without a known ISO15693 parameter the whole data is sent
		nSize = nCheckSize;
		switch (cmd) {
		case (byte) 0x45:
			switch (param) {
			case (byte) 0x01:
				nSize = 0;
				break;
			case (byte) 0x02:
				nSize = 0;
				break;
			case (byte) 0x20:
				if (nCheckSize < 2) {
					Log.e("ISO15693", "Data input not enough... (2Bytes)");
					return null;
				}
				nSize = 2;
				break;
			case (byte) 0x21:
				if (nCheckSize < 2) {
					Log.e("ISO15693", "Data input not enough...");
					return null;
				}
				if (pData[1] <= 0) {
					Log.e("ISO15693", "Number of blocks...");
					return null;
				}
				nSize = 2 + ((pData[1]) * 4);
				break;
			case (byte) 0x22:
				if (nCheckSize < 1) {
					return null;
				}
				nSize = 1;
				break;
			case (byte) 0x25:
				nSize = 0;
				break;
			case (byte) 0x26:
				nSize = 0;
				break;
			case (byte) 0x27: /* write AFI to tag */
				if (nCheckSize < 1) {
					return null;
				}
				nSize = 1;
				break;
			case (byte) 0x28: /* lock AFI */
				nSize = 0;
				break;
			case (byte) 0x29:
				if (nCheckSize < 1) {
					return null;
				}
				nSize = 1;
				break;
			case (byte) 0x2A:
				nSize = 0;
				break;
			case (byte) 0x2B:
				nSize = 0;
				break;
			case (byte) 0x2C:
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

		byte SendByte[] = new byte[8 + nSize];

		i = 0;

		SendByte[i++] = (byte) 0x02;
		SendByte[i++] = (byte) (Protocol.LL = (byte) ((nSize & 0xFF) + 0x03));
		SendByte[i++] = (byte) (Protocol.HL = (byte) ((nSize & 0xFF00) >> 8));
		SendByte[i++] = (byte) msgType;
		SendByte[i++] = (byte) (Protocol.CMD = cmd);
		SendByte[i++] = (byte) (Protocol.PARA = param);

		for (int k = 0; k < nSize; k++) {
			if (pData.length > k) {
				SendByte[i++] = (byte) pData[k];
			} else {
				SendByte[i++] = (byte) 0x00;
			}

		}

		SendByte[i++] = (byte) 0x03; // End Sign
		byte LRC = Protocol.LRCCalculator(SendByte);
		SendByte[i++] = (byte) LRC;
		return SendByte;
	}
}
