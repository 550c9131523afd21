package com.SynoLor.PMSyncService;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Static builders for the framed packets sent over mBluetoothChatService. Every frame is STX, LL
 * (low byte), HL (always 0), 0x51, CMD2, Para1, data, ETX, LRC, so its length is LL + 5. Each
 * builder also stores its header bytes in the static Protocol.LL, HL, CMD and PARA fields.
 * mBluetoothChatService must be set before any call; while it is null, getState throws and the
 * method returns its failure value (null, Fail or -1).
 */
public class SendCommand {
	// Member object for the services
    public static BluetoothChatService mBluetoothChatService = null;
	/**
	 * Returns the type B reply, or null if not connected, unacknowledged after two sends, or no
	 * reply within 5000 ms.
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
        // The frame is 8 bytes plus the APDU. A 5-byte APDU gives LL = 8 and a 13-byte frame.
        byte[] buffer = new byte[4 + 2 + 1 + 1 + DataLength];

        try
        {
            buffer[0] = 2;
            // LL counts CMD1, CMD2, Para1 and the data. Only this one byte is stored, and HL is
            // fixed at 0.
            Protocol.LL = (byte)(3 + DataLength);  
            buffer[1] = Protocol.LL;

            Protocol.HL = (byte)0x00;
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
            
            buffer[6 + DataIndex] = 3;
            
            // ETX must be in place before the LRC is computed. The LRC slot is still 0 at this
            // point.
            byte LRC = Protocol.LRCCalculator(buffer);
            buffer[7 + DataIndex] = LRC; 
            
            // state 3: connected
            if (mBluetoothChatService.getState() == 3) {
                BTWrite(buffer);            
                // A result of 0 is taken as the ACK. Otherwise the same frame is written once more
                // directly through the service and the ACK is awaited again.
                int result = CheckDLEACK(500);
                
                if (result == 0){
	                byte[] TypeBDataExchangeBuff = NFCGetTypeBDataExchange();
	                if (TypeBDataExchangeBuff != null){
	                	return TypeBDataExchangeBuff;
	                }else{
	                	return null;
	                }
                }else{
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
            return null;            
        }
        catch (Exception ex)
        {
            return null;
        }     	
    }

	private static byte[] NFCGetTypeBDataExchange() {
		long start = System.currentTimeMillis();
		byte[] pRV = null;
		// Spins for up to 5000 ms waiting for Protocol.NFC_TypeBDataExchange to be filled,
		// blocking the calling thread the whole time.
		while (System.currentTimeMillis() - start <= 5000L) {
			if(Protocol.NFC_TypeBDataExchange != null){
				pRV = Protocol.NFC_TypeBDataExchange;
				break;
			}
		}
		// Cleared on both the reply and the timeout path, so the next exchange never returns this
		// reply again.
		Protocol.NFC_TypeBDataExchange = null;
		return pRV;
	}
	/**
	 * For 32, 43 and 44 the reply bytes are copied into pResult. Other codes wait only for a
	 * response status. NotConnected is returned when the state is not 3.
	 */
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
			byte[] sendPacket = makeSendPacket((byte) 81, (byte) 69, pCMD, pParameter);
			if (sendPacket == null)
				return Result.Fail;
			if (mBluetoothChatService.getState() == 3) {
				BTWrite(sendPacket);
				int result = CheckDLEACK(500);
				switch (pCMD) {
				// read block, system information, multiple block security status
				case 32:
				case 43:
				case 44:
					if (result == 0) {
						byte[] pRV = ReadPacket((byte) 69, pCMD);
						if (pRV == null || pRV.length <= 0)
							return Result.Fail;
						// Copies min(pResult.length, pRV.length) bytes, and the rest of pResult is
						// left as it was. A 4-byte reply into a 16-byte pResult fills index 0..3.
						for (int i = 0; i < pResult.length && i < pRV.length; i++)
							pResult[i] = pRV[i];
					} else {
						mBluetoothChatService.write(sendPacket);
						result = CheckDLEACK(500);
						if (result == 0) {
							byte[] pRV = ReadPacket((byte) 69, pCMD);
							if (pRV == null || pRV.length <= 0)
								return Result.Fail;
							for (int i = 0; i < pResult.length && i < pRV.length; i++)
								pResult[i] = pRV[i];
						}else
							return Result.Fail;
					}
					// Data commands that got a reply reach the Success return at the end of the
					// method.
					break;
				default:
					// If the ACK came but no response followed, the frame is sent once more and
					// only the response is awaited. If no ACK came, it is resent and both ACK and
					// response are required. A frame is never sent more than twice.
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
		return Result.Success;
	}

	private static byte[] ReadPacket(byte pCMD, byte pPara) {
		long start = System.currentTimeMillis();
		byte[] pRV = null;
		// Polls for up to 5000 ms. The matching field is nulled as it is taken, so each reply is
		// handed out once. An unknown command or parameter returns null at once.
		while (System.currentTimeMillis() - start <= 5000L) {
			switch (pCMD) {
			case 69:
				switch (pPara) {
				case 44:
					if(Protocol.NFC_MultipleBlockSecurityStatus != null){
						pRV = Protocol.NFC_MultipleBlockSecurityStatus;
						Protocol.NFC_MultipleBlockSecurityStatus = null;
					}
					break;
				case 43:
					if(Protocol.NFC_SysInfo	 != null){
						pRV = Protocol.NFC_SysInfo;
						Protocol.NFC_SysInfo = null;
					}
					break;
				case 32:
					if(Protocol.NFC_ReadBlcok != null){
						pRV = Protocol.NFC_ReadBlcok;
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
			if(pRV !=null)
				break;
		}
		return pRV;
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
            buffer[0] = 2;
            // 4 = CMD1, CMD2, Para1, Para2, giving a 9-byte frame.
            Protocol.LL = (byte)(3 + 1);  
            buffer[1] = Protocol.LL;

            Protocol.HL = (byte)0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 80;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 1;
            buffer[5] = Protocol.PARA;
            
            // Only the low 8 bits of OnOff are sent.
            buffer[6] = (byte)OnOff;
            buffer[7] = 3; 

            byte LRC = Protocol.LRCCalculator(buffer);
            buffer[8] = LRC; 
            
            if (mBluetoothChatService.getState() == 3) {
                // Only the off request (0) clears the receive buffer, and it does so before the
                // frame goes out.
                if (OnOff == 0) {
					BluetoothChatService.ClearBuff();
				}
                BTWrite(buffer);
                int result = CheckDLEACK(500);
                // Same two-send retry as the ISO 15693 default case: the ACK, then a response
                // within 5000.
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
            buffer[0] = 2;
            Protocol.LL = (byte)(3 + 1);  
            buffer[1] = Protocol.LL;

            Protocol.HL = (byte)0x00;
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
				// Only the disable request clears the receive buffer, and it does so before the
				// frame goes out.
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
            buffer[0] = 2;
            // 3 covers CMD1, CMD2 and Para1 with no data, giving an 8-byte frame.
            Protocol.LL = (byte)(3);  
            buffer[1] = Protocol.LL;

            Protocol.HL = (byte)0x00;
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
	
	/**
	 * Returns the stored barcode count, or -1 if not connected, unacknowledged after two sends, or
	 * no reply within 5000 ms.
	 */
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

            buffer[0] = 2;
            Protocol.LL = (byte)(3);  
            buffer[1] = Protocol.LL;

            Protocol.HL = (byte)0x00;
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
					byte[] pRV = GetNumberOfStoredBarcodes();
					if (pRV != null) {
						// The reply is cleared before decoding so the next call waits for a fresh
						// one. GetNumberOfStoredBarcodes itself leaves the field set.
						Protocol.GetNumberOfBarcodes = null;
						
						// A reply shorter than two bytes throws here, and the outer catch returns
						// -1.
						int iGetLineByte1 = pRV[0];
						int isecondbyte = pRV[1];
						// Java bytes are signed, so 0xF4 arrives as -12 and adding 256 restores
						// 244. For a reply of 0x01, 0xF4 the count is 1 * 256 + 244 = 500. The
						// range is 0..65535.
						if (iGetLineByte1 < 0) {
							iGetLineByte1 += 256;
						}
						if (isecondbyte < 0) {
							isecondbyte += 256;
						}
						Log.i("iGetLineByte1",iGetLineByte1+"");
						Log.i("isecondbyte1",isecondbyte+"");
						
						// high byte first
						int data =(iGetLineByte1*16*16)+ isecondbyte;
						
						return data;
					} else
						return -1;
				} else {
					mBluetoothChatService.write(buffer);
					result = CheckDLEACK(500);
					if (result == 0) {
						byte[] pRV = GetNumberOfStoredBarcodes();
						if (pRV != null){
							Protocol.GetNumberOfBarcodes = null;
							
							int iGetLineByte1 = pRV[0];
							int isecondbyte = pRV[1];
							if (iGetLineByte1 < 0) {
								iGetLineByte1 += 256;
							}
							if (isecondbyte < 0) {
								isecondbyte += 256;
							}
							Log.i("iGetLineByte1",iGetLineByte1+"");
							Log.i("isecondbyte1",isecondbyte+"");
							
							int data =(iGetLineByte1*16*16)+ isecondbyte;
							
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
		long start = System.currentTimeMillis();
		byte[] pRV = null;
		while (System.currentTimeMillis() - start <= 5000L) {
			if(Protocol.GetNumberOfBarcodes != null){
				pRV = Protocol.GetNumberOfBarcodes;
				break;
			}
		}
		// Unlike NFCGetTypeBDataExchange, this leaves the reply in place; the caller clears it
		// after use.
		return pRV;
	}
	
	/**
	 * Returns the free memory value, or -1 on any failure.
	 */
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

            buffer[0] = 2;
            Protocol.LL = (byte)(3);  
            buffer[1] = Protocol.LL;

            Protocol.HL = (byte)0x00;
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
					// Only a positive value counts as an answer, so a reported value of 0 also
					// ends as -1.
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
		long start = System.currentTimeMillis();		
		while (System.currentTimeMillis() - start <= 5000L) {
			// -1 means no reply yet. After a value is taken, the field goes back to -1 for the
			// next request.
			if(Protocol.GetFreeMemoryAvailable != -1){
				int pRV = Protocol.GetFreeMemoryAvailable;
				Protocol.GetFreeMemoryAvailable = -1;
				return pRV;
			}
		}
		return -1;
	}
	/**
	 * Forwards to SysResetMemory.
	 */
	public static Result SysSetResetMemory() {
        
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

            buffer[0] = 2;
            Protocol.LL = (byte)(3);  
            buffer[1] = Protocol.LL;

            Protocol.HL = (byte)0x00;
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
            buffer[0] = 2;
            Protocol.LL = (byte)(4);  
            buffer[1] = Protocol.LL;
            Protocol.HL = (byte)0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 98;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 5;
            buffer[5] = Protocol.PARA;
            // Volume is cut to its low byte; no range is checked here.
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
	/**
	 * Forwards to SysSetAlertMessage.
	 */
	public static Result SysSetAlertCommand(int Type, int Duration, String Text1, String Text2) {
        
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
            // Layout of the 38-byte frame: 0 STX, 1 LL, 2 HL, 3 0x51, 4 0x62, 5 0x06, 6 type, 7
            // duration, 8..21 Text1, 22..35 Text2, 36 ETX, 37 LRC.
            buffer[0] = 2;
            // 33 = CMD1, CMD2 and three parameter bytes (5) plus two 14-byte text fields (28).
            Protocol.LL = (byte)(33);  
            buffer[1] = Protocol.LL;
            Protocol.HL = (byte)0x00;
            buffer[2] = Protocol.HL;
            buffer[3] = 81;
            Protocol.CMD = 98;
            buffer[4] = Protocol.CMD;
            Protocol.PARA = 6;
            buffer[5] = Protocol.PARA;
            
            buffer[6] = (byte)Type;
            // Type and Duration are each cut to their low byte.
            buffer[7] = (byte)Duration;
            
            String TempStr = null;
            byte []TempByte = null;
            
            try {
				// A null Text1 throws a NullPointerException here. Only the outer catch handles
				// it, so the call returns Fail. The same holds for Text2.
				TempStr = new String(Text1.getBytes("MS949"), "MS949");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				TempByte = TempStr.getBytes("MS949");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			// a negative byte starts a two-byte character, which is never split
			try {
				// Text1 occupies buffer 8..21. At most 13 text bytes are copied and a zero
				// follows. A lead byte at position 12 is written as 0 instead, so a two-byte
				// character at the end is dropped whole.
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
				// If copying fails, for example by indexing past the encoded text, the whole
				// 14-byte field is zeroed and the alert still goes out with that line blank.
				for(int temp2=0; temp2<14;temp2++){
					buffer[8+temp2] = 0;
				}
			}
			
			// Text2 is placed after Text1 because the Text1 padding loop writes as far as index
			// 22, the first byte of the Text2 field.
			try {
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
            
            // ETX is written only after both text fields are filled, because the Text2 terminator
            // and padding writes can reach index 36, the ETX slot.
            buffer[22 + 14] = 3;

            byte LRC = Protocol.LRCCalculator(buffer);
            buffer[23 + 14] = LRC; 
            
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
}
