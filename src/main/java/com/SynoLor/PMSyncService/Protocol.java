/*
 * Holds process-wide static state and constants for a framed byte protocol with a device: frame
 * delimiter and message-type bytes, response and notification fields, symbology bit flags, and
 * slots that hold returned query data. All fields are public statics, so any code in the program
 * reads and writes the same values. LRCCalculator computes a one-byte XOR checksum over a frame's
 * two length bytes and the payload they describe.
 */
package com.SynoLor.PMSyncService;

public class Protocol 
{
	/**
	 * Being volatile, a write to this flag from one thread is seen by reads on other threads
	 * without further locking.
	 */
	public static volatile boolean CheckDLEACK = false;				// check dle ack
	public static boolean DateTime = false;
	
	public static boolean LRCCalcEnable = false; // LRC calculator
	
	public static String ReceiveToString = null;
	public static String NMEAString = null;
	public static boolean NMEAFirst = true;   // if first nmea message
	public static boolean IsASCIIReceived = false;
	public static int SymbologyID = 0;
	public static int ScannerType = 0;
	
	public static byte KeyEvent; 
	
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;
	public static byte LL;
	public static byte HL;
	public static final byte MT_Q = 0x51;
	public static final byte MT_R = 0x52;
	public static final byte MT_N = 0x4E;
	public static final byte MT_A = 0x41;
	public static byte CMD;
	public static byte PARA;
	public static byte DATA;
	public static byte RC;

	/**
	 * Starts at -1, which differs from both Response_Success (0) and Response_Fail (1).
	 */
	public static volatile byte Response_Result = -1;
	public static final byte Response_Success = 0x00;
	public static final byte Response_Fail = 0x01;

	public static byte Notification_NID = 0x00;
	public static byte Notification_RC = 0x00;
	public static byte NULL_Result = -1;

	public static int BatchMode;
	
	/**
	 * For these arrays, volatile applies only to the reference, so other threads see a newly
	 * assigned array but not later writes into its elements.
	 */
	public static volatile byte BLUETOOTH_GetMACAdress[] = null;
	public static volatile byte BLUETOOTH_GetFirmwareVersion[] = null;
	public static volatile byte NFC_GetFirmwareVersion[] = null;
	public static volatile byte NFC_DetectInfo[] = null;
	public static volatile byte NFC_ReadBlcok[] = null;
	public static volatile byte NFC_ReadSector[] = null;
	public static volatile byte NFC_TypeADataExchange[] = null;
	public static volatile byte NFC_TypeBDataExchange[] = null;
	public static volatile byte NFC_SysInfo[] = null;
	public static volatile byte NFC_MultipleBlockSecurityStatus[] = null;
	public static volatile byte SYSTEM_GetDeviceFirmwareVersion[] = null;
	public static volatile byte SYSTEM_GetDeviceSerialNumber[] = null;
	public static byte SYSTEM_GetScannerSerialNumber[] = null;
	public static volatile byte SYSTEM_GetPartNumber[] = null;
	public static byte SYSTEM_GetBoardSerialNumber[] = null;
	public static byte SYSTEM_SetImportSettings[] = null;
	public static volatile byte SYSTEM_GetExportSettings[] = null;
	/**
	 * The int slots start at -1, a value distinct from any count, memory size or battery level of
	 * zero or more.
	 */
	public static volatile int GetScannerType = -1;
	public static volatile byte GetNumberOfBarcodes[] = null;
	public static volatile int GetFreeMemoryAvailable = -1;
	public static volatile int GetBattery = -1;

	// ISO15693
	public static class ISO15693Param
	{
		public final static byte INVENTORY = 0x01;
		public final static byte STAY_QUIT = 0x02;
		public final static byte READ_BLOCKS = 0x20;
		public final static byte WRITE_BLOCKS = 0x21;
		public final static byte LOCK_BLOCK = 0x22;
		public final static byte SELECT = 0x25;
		public final static byte RESET_TO_READY = 0x26;
		public final static byte WRITE_AFI = 0x27;
		public final static byte LOCK_AFI = 0x28;
		public final static byte WRITE_DSFID = 0x29;
		public final static byte LOCK_DSFID = 0x2A;
		public final static byte GET_SYS_INFO = 0x2B;
		public final static byte GET_MULTI_SEC_STATUS = 0x2C;
	}
	
	// notifications from device
	public final static byte NID_BARCODE_VAL = 0x01;  
	public final static byte NID_NFC_VAL = 0x02;
	/**
	 * The cast is required because 0x99 (153) is outside the signed byte range; the stored value
	 * is -103.
	 */
	public final static byte NID_DEBUG_MSG = (byte)0x99;
	
	public static byte N4313_EnableSymbologies = 0x12;
	public static byte SE965_EnableSymbologies = 0x14;
	public static byte SE655_EnableSymbologies = 0x16;
	public static byte SE4710_EnableSymbologies = 0x18;    		    	
    
	/**
	 * Each value is a single bit, so flags combine with bitwise OR into one int mask, e.g. CODABAR
	 * | CODE128 = 0x0021; UPCE1 is bit 30, leaving the sign bit unused.
	 */
	public static int CODABAR = 0x0001;
	public static int BOOKLAND_EAN = 0x0002;
	public static int CHINA_POST = 0x0004;
	public static int CHINESE2OF5 = 0x0008;
	public static int CODE11 = 0x0010;
	public static int CODE128 = 0x0020;
	public static int CODE39 = 0x0040;
	public static int CODE93 = 0x0080;   
	public static int DISCRETE2OF5 = 0x0100;
	public static int EAN13 = 0x0200;
	public static int EAN8 = 0x0400;
	public static int GS1128 = 0x0800;
	public static int GS1DATABAR14 = 0x1000;
	public static int GS1DATABAREXPANDED = 0x2000;
	public static int GS1DATABARLIMITED = 0x4000;
	public static int GS1DATABAROMNIDIRECTIONAL = 0x8000;    
	public static int INTERLEAVED2OF5 = 0x10000;
	public static int ISBT128 = 0x20000;
	public static int KOREAN3OF5 = 0x40000;
	public static int MATRIX2OF5 = 0x80000;
	public static int MSI = 0x100000;
	public static int NEC2OF5 = 0x200000;     
	public static int PLESSEY = 0x400000;
	public static int STRAIGHT2OF5IATA = 0x800000;
	public static int STRAIGHT2OF5INDUSTRIAL = 0x1000000;
	public static int TELEPEN = 0x2000000;
	public static int TRIOPTIC_TRIOPTICCODE39 = 0x4000000;
	public static int UCCCOUPON = 0x8000000;
	public static int UPCA = 0x10000000;
	public static int UPCE = 0x20000000;
	public static int UPCE1 = 0x40000000;
	
	// Post codes
	public static int USPOSTNET = 0x00000001;
	public static int USPLANET = 0x00000002;
	public static int UKPOSTAL = 0x00000004;
	public static int JAPANPOSTAL = 0x00000008;
	public static int AUSTRALIAPOST = 0x00000010;
	public static int NETHERLANDSKIXCODE = 0x00000020;
	public static int USPS4CB_ONECODE_INTELLIGENTMAIL = 0x00000040;
	public static int UPUFICSPOSTAL = 0x00000080;
	
	// 2D Codes
    public static int COMPOSITECCC = 0x00000100;
    public static int COMPOSITECCAB = 0x00000200;
    public static int COMPOSITETLC39 = 0x00000400;
    public static int PDF417 = 0x00000800;
    public static int MICROPDF417 = 0x00001000;
    public static int DATAMATRIX = 0x00002000;
    public static int MAXICODE = 0x00004000;
    public static int QRCODE = 0x00008000;
    public static int MICROQR = 0x00010000;
    public static int AZTEC = 0x00020000;
    public static int HANXIN = 0x00040000;    
    
	// LRC calculator
	public static byte LRCCalculator(byte[] Data){
		int EC = 0, HLData = 0, LLData = 0;
		try{
			// Data[2] is used as the high byte of the payload length and is read as a signed byte.
			HLData = Data[2];
			// Java bytes are signed, e.g. a length byte of 0xC8 reads as -56, and adding 256 gives
			// 200.
			if(Data[1]<0) LLData = Data[1]+256;   // negative byte to unsigned length
			else LLData = Data[1];
			// The loop covers index 1 up to LL + HL*256 + 2, so Data[0] is excluded; with LL=3 and
			// HL=0 it XORs Data[1] through Data[5].
			for(int count = 1; count < LLData + HLData*256 + 3; count++) EC ^= Data[count];   // LRC gen.	
		}catch(Exception e){
			// Any exception, such as a null array or an array shorter than its declared length,
			// yields a checksum of 0.
			EC = 0;
		}
		
		// Masking keeps only the low 8 bits of the accumulated XOR before the cast to byte.
		return (byte)(0xFF&EC);	
	}
}
