/*
 * Builds the byte commands sent for a device. Each command builder writes a six-byte header of
 * 0x5e 0x01 0xc0 0x00 and two length bytes, then the device serial's bytes, a block of fourteen
 * zero bytes, and an inner frame. The inner frame comes from one of the private frame builders.
 * Each frame is 0x02, the command type, 0x50, 0x01, two zero bytes, a two-byte payload length, the
 * payload, a checksum from getValidateByte and a closing 0x03, so it is always ten bytes longer
 * than its payload. Password-bearing payloads put a byte count before each string and XOR it with
 * a key table, while asciiToString separately decodes runs of decimal character codes.
 */
package com.zendavo.deli.netUtils;

public class SockUtils {

	/**
	 * The header length is a fixed value rather than derived from the content. The inner frame's
	 * payload is the device serial's own bytes, so the serial appears twice: once raw after the
	 * header and again inside the frame.
	 */
	public static byte[] getCommand2(String deviceserial,byte[] sendData,
			byte mType){
		byte[] CommandbyteHead,validatebytes,zero,data3;
		//总长度固定为26
		int length=26;
		byte high=Util.getHigh(length);
		byte low=Util.getLow(length);
	    CommandbyteHead=new byte[]{0x5e, 0x01, (byte)0xc0, 0x00, high, low};
		
	    //设备id转字节
	    validatebytes=deviceserial.getBytes();
	    //验证码
	    zero=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,
	    				0x00,0x00,0x00,0x00,0x00,0x00,
	    				0x00,0x00};
	    //发送数据
	    data3=getSendData(validatebytes,mType);
		
		// The sizes are summed in a different order from the copies below, but only the total
		// matters here. The copies place the header, then the serial, then the zero block, then
		// the frame.
		byte[] dataBytes=new byte[CommandbyteHead.length
		                        +validatebytes.length
		                        +data3.length
		                        +zero.length];
		
		System.arraycopy(CommandbyteHead, 0, dataBytes, 0,
				CommandbyteHead.length);
		
		System.arraycopy(validatebytes, 0, dataBytes, CommandbyteHead.length,
				validatebytes.length);

		System.arraycopy(zero, 0, dataBytes, CommandbyteHead.length
				+ validatebytes.length, zero.length);

		// The frame goes last, at offset 6 + serial length + 14. For example, a 10-byte serial
		// yields a 10-byte frame, so the result is 40 bytes and the frame starts at index 30.
		System.arraycopy(data3, 0, dataBytes, CommandbyteHead.length
				+ validatebytes.length + zero.length, data3.length);
		
		return dataBytes;
	}
	
	/**
	 * Matches getCommand2 except that the header's length field is 34 instead of 26. The rest of
	 * the output depends only on the serial and mType.
	 */
	public static byte[] getCommand(String deviceserial,byte[] sendData,
			byte mType){
		byte[] CommandbyteHead,validatebytes,zero,data3;
		//总长度固定为34
		int length=34;
		byte high=Util.getHigh(length);
		byte low=Util.getLow(length);
	    CommandbyteHead=new byte[]{0x5e, 0x01, (byte)0xc0, 0x00, high, low};
		
	    //设备id转字节
	    validatebytes=deviceserial.getBytes();
	    //验证码
	    zero=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,
	    				0x00,0x00,0x00,0x00,0x00,0x00,
	    				0x00,0x00};
	    //发送数据
	    data3=getSendData(validatebytes,mType);
		
		byte[] dataBytes=new byte[CommandbyteHead.length
		                        +validatebytes.length
		                        +data3.length
		                        +zero.length];
		
		System.arraycopy(CommandbyteHead, 0, dataBytes, 0,
				CommandbyteHead.length);
		
		System.arraycopy(validatebytes, 0, dataBytes, CommandbyteHead.length,
				validatebytes.length);

		System.arraycopy(zero, 0, dataBytes, CommandbyteHead.length
				+ validatebytes.length, zero.length);

		System.arraycopy(data3, 0, dataBytes, CommandbyteHead.length
				+ validatebytes.length + zero.length, data3.length);
		
		return dataBytes;
	}
	
	//改变密码命令
	public static byte[] getChangePWDCommand(String deviceserial,String oldpwd,
			String newpwd,byte mType){
		byte[] CommandbyteHead,validatebytes,zero,data3=null;
		//总长度为发送数据长度+开头+验证码+尾部长度10
		String command=oldpwd+newpwd+"2";
		// The header length counts both passwords plus one more character, then adds 10. For
		// example, old "1234" and new "5678" give command "123456782" and a length of 19.
		int length;
				byte high = 0,low = 0;
		if(command!=null){
		length=10+command.length();
		high=Util.getHigh(length);
		low=Util.getLow(length);
		}
	    CommandbyteHead=new byte[]{0x5e, 0x01, (byte)0xc0, 0x00, high, low};
		
	    //设备id转字节
	    validatebytes=deviceserial.getBytes();
	    //验证码
	    zero=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,
	    				0x00,0x00,0x00,0x00,0x00,0x00,
	    				0x00,0x00};
	    //发送数据
	    if(command!=null)
	      data3=getSendData(oldpwd.getBytes(),newpwd.getBytes(),mType);
		
		// With the same passwords, the frame payload is 10 bytes: count 4, the four old bytes,
		// count 4, the four new bytes. The frame is therefore 20 bytes, and the whole command is 6
		// + serial + 14 + 20 bytes.
		byte[] dataBytes=new byte[CommandbyteHead.length
		                        +validatebytes.length
		                        +data3.length
		                        +zero.length];
		
		System.arraycopy(CommandbyteHead, 0, dataBytes, 0,
				CommandbyteHead.length);
		
		System.arraycopy(validatebytes, 0, dataBytes, CommandbyteHead.length,
				validatebytes.length);

		System.arraycopy(zero, 0, dataBytes, CommandbyteHead.length
				+ validatebytes.length, zero.length);

		System.arraycopy(data3, 0, dataBytes, CommandbyteHead.length
				+ validatebytes.length + zero.length, data3.length);
		
		return dataBytes;
	}
	
	//撤消报警，或开锁，或关锁的命令
	public static byte[] CancleAlarmOrLockOrUnlockCommand(String deviceserial,
			String pwd,byte data,byte mType){
		byte[] CommandbyteHead,validatebytes,zero,data3;
				byte high = 0,low = 0;
		// A data value of 1 or 2 selects a lock-style frame whose payload ends with data as an
		// extra byte, so the header length counts one more than the password. Any other value
		// selects a cancel frame with just the counted password. pwd must be non-null on both
		// paths, because its bytes are read further down.
		if(data==1||data==2){
			int length=10+pwd.length()+1;
			high=Util.getHigh(length);
			low=Util.getLow(length);
		}else{
		//总长度为发送数据长度+开头+验证码+尾部长度10
		if(pwd!=null){
		// For example, a six-character password gives 16 here, and 17 on the lock path above.
		int length=10+pwd.length();
		high=Util.getHigh(length);
		low=Util.getLow(length);
		}
		}
		CommandbyteHead=new byte[]{0x5e, 0x01, (byte)0xc0, 0x00, high, low};
	    //设备id转字节
	    validatebytes=deviceserial.getBytes();
	    //验证码
	    zero=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,
	    				0x00,0x00,0x00,0x00,0x00,0x00,
	    				0x00,0x00};
	    //发送数据
	    if(data==1||data==2){
	      // For example, pwd "123456" with data 1 gives an 8-byte payload of [6, six XORed bytes,
	      // 1] and an 18-byte frame.
	      data3=getLockData(pwd.getBytes(),data,mType);
	    }else{
	      data3=getCancleData(pwd.getBytes(),mType);
	    }
		byte[] dataBytes=new byte[CommandbyteHead.length
		                        +validatebytes.length
		                        +data3.length
		                        +zero.length];
		
		System.arraycopy(CommandbyteHead, 0, dataBytes, 0,
				CommandbyteHead.length);
		
		System.arraycopy(validatebytes, 0, dataBytes, CommandbyteHead.length,
				validatebytes.length);

		System.arraycopy(zero, 0, dataBytes, CommandbyteHead.length
				+ validatebytes.length, zero.length);

		System.arraycopy(data3, 0, dataBytes, CommandbyteHead.length
				+ validatebytes.length + zero.length, data3.length);
		
		return dataBytes;
	}
	
	/**
	 * The payload is the password's byte count, then the password XORed byte by byte with PwdKey,
	 * then code as the last byte. So Length is the password length plus 2, and the frame is Length
	 * plus 10. PwdKey has 8 entries, so a password over 8 bytes runs past it and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static byte[] getLockData(byte[] mDatas, byte code,byte mType) {
        int Length = mDatas.length + 2;
        byte[] sendData = new byte[Length+10];
        Byte[] PwdKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] mData = new byte[Length];

        mData[0]=(byte)mDatas.length;
        //密码转异或
        for (int i =  1; i < mDatas.length+1; i++) {
            mData[i] = (byte)(mDatas[i-1]^PwdKey[i-1]);
        }
        // code sits right after the password, in the last payload slot at index Length - 1.
        mData[mData.length-1]=code;

        int index = 0;
        sendData[index++] = 0x02;	//1.	报文头
        sendData[index++] = mType;//2.	命令字
        sendData[index++] = 0x50;				//3.	乒乓序号
        sendData[index++] = 0x01;				//4.	总包数
        sendData[index++] = 0x00;
        sendData[index++] = 0x00;								//5.	当前包号

        if (Length > 0) {
            sendData[index++] = Util.getHigh(Length);	            //第一个字节为高位
            sendData[index++] = Util.getLow(Length);				//7.	包长度
            //8.	包数据
            System.arraycopy(mData, 0, sendData, index, mData.length);
            index += mData.length;
        } else {
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
        }

        // At this point index is Length + 8, so the checksum lands in the second-to-last slot and
        // the tail in the last one. Both slots are still zero when getValidateByte reads the
        // array.
        sendData[index++] = getValidateByte(sendData);	//9.	校验	从命令字起始，后一个字节，累加后的低8位数据，即包含包长度的数据进行校验
        sendData[index] = 0x03;	//10.	包尾
        return sendData;
    }
	
	/**
	 * Builds the same frame as getLockData without the trailing code byte. The payload is the
	 * password's count byte followed by its XORed bytes, so Length is the password length plus 1,
	 * and the same 8-byte limit from PwdKey applies.
	 */
	private static byte[] getCancleData(byte[] mDatas,byte mType) {
		int Length = mDatas.length + 1;
        byte[] sendData = new byte[Length+10];
        Byte[] PwdKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] mData = new byte[Length];
        
        mData[0]=(byte)mDatas.length;
        
        for (int i = 1; i < mDatas.length+1; i++) {
            mData[i] = (byte)(mDatas[i-1]^PwdKey[i-1]);
        }

        int index = 0;
        sendData[index++] = 0x02;	//1.	报文头
        sendData[index++] = mType;//2.	命令字
        sendData[index++] = 0x50;				//3.	乒乓序号
        sendData[index++] = 0x01;				//4.	总包数
        sendData[index++] = 0x00;
        sendData[index++] = 0x00;								//5.	当前包号

        if (Length > 0) {
            sendData[index++] = Util.getHigh(Length);	            //第一个字节为高位
            sendData[index++] = Util.getLow(Length);				//7.	包长度
            //8.	包数据
            System.arraycopy(mData, 0, sendData, index, mData.length);
            index += mData.length;
        } else {
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
        }

        sendData[index++] = getValidateByte(sendData);	//9.	校验	从命令字起始，后一个字节，累加后的低8位数据，即包含包长度的数据进行校验
        sendData[index] = 0x03;	//10.	包尾
        return sendData;
	}	
	
	/**
	 * The payload packs two counted strings back to back: the count of mDatas, mDatas XORed with
	 * PwdKey, the count of mDatas2, and mDatas2 XORed with setKey. Each key table has 8 entries,
	 * so each string may be at most 8 bytes.
	 */
	private static byte[] getSendData(byte[] mDatas,byte[] mDatas2, byte mType) {
        int Length = mDatas.length + mDatas2.length+2;
        byte[] sendData = new byte[Length+10];
        Byte[] PwdKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        Byte[] setKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] mData = new byte[Length];
        
        mData[0]=(byte)mDatas.length;
        
        for (int i = 1; i < mDatas.length+1; i++) {
            mData[i] = (byte)(mDatas[i-1]^PwdKey[i-1]);
        }

        // The second count byte sits right after the first string, at index mDatas.length + 1, and
        // the second string starts one byte later.
        mData[mDatas.length+1]=(byte)mDatas2.length;
        
        for (int i = 0; i < mDatas2.length; i++) {
        	mData[mDatas.length + i + 2] = (byte)(mDatas2[i]^setKey[i]);
        }

        int index = 0;
        sendData[index++] = 0x02;	//1.	报文头
        sendData[index++] = mType;//2.	命令字
        sendData[index++] = 0x50;				//3.	乒乓序号
        sendData[index++] = 0x01;				//4.	总包数
        sendData[index++] = 0x00;
        sendData[index++] = 0x00;								//5.	当前包号

        if (Length > 0) {
            sendData[index++] = Util.getHigh(Length);	            //第一个字节为高位
            sendData[index++] = Util.getLow(Length);				//7.	包长度
            //8.	包数据
            System.arraycopy(mData, 0, sendData, index, mData.length);
            index += mData.length;
        } else {
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
        }

        sendData[index++] = getValidateByte(sendData);	//9.	校验	从命令字起始，后一个字节，累加后的低8位数据，即包含包长度的数据进行校验
        sendData[index] = 0x03;	//10.	包尾
        return sendData;
    }
	
	/**
	 * Wraps sendData's bytes as the frame payload with no count prefix. A null sendData gives a
	 * frame with an empty payload and a header length of 10.
	 */
	public static byte[] getSendCommand(String deviceserial,String sendData,
			byte mType){
		byte[] CommandbyteHead,validatebytes,zero,data3;
		//总长度为发送数据长度+开头+验证码+尾部长度10
		int length;
		byte high=0,low=0;
		if(sendData!=null){
            // With mType 0x09 and a single character, the length computation is skipped, so both
            // header length bytes keep their initial zeros.
            if(mType==0x09&&sendData.length()==1){
		}else{
		       // For example, a 4-character sendData gives a length of 14.
		       length=10+sendData.length();
		       high=Util.getHigh(length);
		       low=Util.getLow(length);
		}
		}else{
			
			// The assignment inside the call sets length to 10 before getLow reads it.
			high=Util.getHigh(length=10);
			low=Util.getLow(length);
		}			
	   CommandbyteHead=new byte[]{0x5e, 0x01, (byte)0xc0, 0x00,
			                          high, low};
		
	    //设备id转字节
	    validatebytes=deviceserial.getBytes();
	    //验证码
	    zero=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,
	    				0x00,0x00,0x00,0x00,0x00,0x00,
	    				0x00,0x00};
	    //发送数据
	    if(sendData!=null)
	      data3=getSendData(sendData.getBytes(),mType);
	    else
	    	data3=getSendData(null,mType);
		
		byte[] dataBytes=new byte[CommandbyteHead.length
		                        +validatebytes.length
		                        +data3.length
		                        +zero.length];
		
		System.arraycopy(CommandbyteHead, 0, dataBytes, 0,
				CommandbyteHead.length);
		
		System.arraycopy(validatebytes, 0, dataBytes, CommandbyteHead.length,
				validatebytes.length);

		System.arraycopy(zero, 0, dataBytes, CommandbyteHead.length
				+ validatebytes.length, zero.length);

		System.arraycopy(data3, 0, dataBytes, CommandbyteHead.length
				+ validatebytes.length + zero.length, data3.length);
		
		return dataBytes;
	}
	
	/*
     * mData	包数据
     */
    private static byte[] getSendData(byte[] mData, byte mType) {
        // A null mData counts as an empty payload and gives a 10-byte frame with length bytes 0x00
        // 0x00. Otherwise the payload is mData as given, with no count prefix, after the XOR steps
        // below.
        int Length = (mData!=null)?mData.length:0;
        byte[] sendData = new byte[Length+10];
        Byte[] PwdKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        Byte[] setKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        // The XOR steps change the caller's array in place, so a byte array passed through
        // getSendCommandByte comes back altered. For types 0x09 and 0x0a, only the first bytes up
        // to 8 are XORed with PwdKey, and each loop stops at the shorter of the key and the data.
        if (mType == 0x09) {
            for (int i = 0; i < PwdKey.length && i < Length; i++) {
                mData[i]^=PwdKey[i];
            }
        }

        if (mType == 0x0a) {
            for (int i = 0; i < PwdKey.length && i < Length; i++) {
                mData[i]^=PwdKey[i];//异或
            }
        }

        // Types 0x04 and 0x05 also XOR bytes 8 to 15 with setKey, treating the data as two 8-byte
        // fields. For example, a 12-byte mData has bytes 0-7 XORed with PwdKey and bytes 8-11 with
        // setKey. Any other type sends the data unchanged.
        if (mType == 0x04) {
            for (int i = 0; i < PwdKey.length && i < Length; i++) {
                mData[i]^=PwdKey[i];//异或
            }
            for (int i = 8; i < setKey.length+8 && i < Length; i++) {
                mData[i]^=setKey[i-8];
            }
        }


        if (mType == 0x05) {
            for (int i = 0; i < PwdKey.length && i < Length; i++) {
                mData[i]^=PwdKey[i];
            }

            for (int i = 8; i < setKey.length+8 && i < Length; i++) {
                mData[i]^=setKey[i-8];
            }
        }

        int index = 0;
        sendData[index++] = 0x02;	//1.	报文头
        sendData[index++] = mType;//2.	命令字
        sendData[index++] = 0x50;				//3.	乒乓序号
        sendData[index++] = 0x01;				//4.	总包数
        sendData[index++] = 0x00;
        sendData[index++] = 0x00;								//5.	当前包号

        if (Length > 0) {
            sendData[index++] = Util.getHigh(Length);	            //第一个字节为高位
            sendData[index++] = Util.getLow(Length);				//7.	包长度
            //8.	包数据
            System.arraycopy(mData, 0, sendData, index, mData.length);
            index += mData.length;
        } else {
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
        }

        sendData[index++] = getValidateByte(sendData);	//9.	校验	从命令字起始，后一个字节，累加后的低8位数据，即包含包长度的数据进行校验
        sendData[index] = 0x03;	//10.	包尾
        return sendData;
    }
	
	/*
     * 获取校验字节
     */
    private static byte getValidateByte(byte[] sendData) {
        // Sums Util.getInt of every byte from index 1 up to, but not including, the last two, then
        // keeps the low 8 bits through the byte cast. The skipped slots are the leading 0x02 and
        // the checksum and tail slots, so callers must run it before filling those two.
        int value = 0;
        for (int i = 1; i < sendData.length - 2; i++) {
            value += Util.getInt(sendData[i]);
        }

        return (byte) value;
    }
	
    /*
         * ASCII码转换成字符串
         */
        public static String asciiToString(String ascii) {
            // Reads the string as concatenated decimal character codes. A digit up to '2' (0x32)
            // starts a 3-digit code when at least three characters remain, and any other digit
            // starts a 2-digit code. For example, "104105" gives "hi" and "72" gives "H".
            // Non-digits make Integer.parseInt throw NumberFormatException, and a lone trailing
            // digit makes substring throw.
            StringBuilder builder = new StringBuilder();
    
            for (int i = 0; i < ascii.length(); i++) {
                if ((ascii.charAt(i) <= (char) 0x32)
                        && (i <= ascii.length() - 3)) {
                    String childString = ascii.substring(i, i + 3);
                    int value1 = Integer.parseInt(childString);
                    char valueChar = (char) value1;
                    builder.append(valueChar);
                    // Adding 2 here, plus the loop's own increment, moves past all three digits
                    // just consumed.
                    i = i + 2;
    
                } else {
                    String childString = ascii.substring(i, i + 2);
                    int value1 = Integer.parseInt(childString);
                    char valueChar = (char) value1;
                    builder.append(valueChar);
                    i = i + 1;
                }
            }
    
            return builder.toString();
        }
        
        /**
         * Follows the same layout as getSendCommand but takes raw bytes, which getSendData may XOR
         * in place depending on mType. A null sendData2 gives an empty payload and a length of 10.
         */
        public static byte[] getSendCommandByte(String deviceserial, byte[] sendData2,
    			byte mType){
    		byte[] CommandbyteHead,validatebytes,zero,data3;
    		//总长度为发送数据长度+开头+验证码+尾部长度10
    		int length;
    		byte high = 0,low = 0;
    		if(sendData2!=null){
    		length=10+sendData2.length;
    		high=Util.getHigh(length);
    		low=Util.getLow(length);
    		}else{
    			length=10;
    		    high=Util.getHigh(length);
    			low=Util.getLow(length);
    		}
    	    // The header's last byte is length cast directly to a byte. For example, a 5-byte
    	    // sendData2 gives a length of 15.
    	    CommandbyteHead=new byte[]{0x5e, 0x01, (byte)0xc0, 0x00, high, (byte)length};
    		
    	    //设备id转字节
    	    validatebytes=deviceserial.getBytes();
    	    //验证码
    	    zero=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,
    	    				0x00,0x00,0x00,0x00,0x00,0x00,
    	    				0x00,0x00};
    	    //发送数据
    	    data3=getSendData(sendData2,mType);
    		
    		byte[] dataBytes=new byte[CommandbyteHead.length
    		                        +validatebytes.length
    		                        +data3.length
    		                        +zero.length];
    		
    		System.arraycopy(CommandbyteHead, 0, dataBytes, 0,
    				CommandbyteHead.length);
    		
    		System.arraycopy(validatebytes, 0, dataBytes, CommandbyteHead.length,
    				validatebytes.length);

    		System.arraycopy(zero, 0, dataBytes, CommandbyteHead.length
    				+ validatebytes.length, zero.length);

    		System.arraycopy(data3, 0, dataBytes, CommandbyteHead.length
    				+ validatebytes.length + zero.length, data3.length);
    		
    		return dataBytes;
    	}
}
