package com.ibm.rcp.core.internal.logger.cbe;

import java.net.InetAddress;

/**
 * Generates a unique GlobalInstanceID value that is not dependent on config. 
 * Mainly used for the "globalInstanceId" field of CBE.
 * <br><br>
 * The id is the prefix, the host IP in hex, the lower 48 bits of the
 * start timestamp in hex and a sequence number in hex.
 */
public class CBEGlobalInstanceID {

	private CBEGlobalInstanceID() {
		// nop
	}

	/**
	 * For IPv4 the id is "EL" + 8 hex IP digits + 14 time digits + 8 sequence digits = 32
	 * characters. Only the sequence part changes between calls.
	 */
	static public void appendCBE101GUID(StringBuffer buff) {
		if (buff == null) {
			return;
		}

		String seqNum = Integer.toHexString(getNextSequence());
		int i = 0;

		buff.append(ALPHA_PREFIX);
		buff.append(HOST_IP);
		buff.append(START_TIME);

		// Left-pads to 8 digits. Once the counter wraps negative, toHexString already gives 8
		// digits.
		for (i = seqNum.length(); i < SEQUENCE_FIELD_LEN; i++) {
			buff.append('0');
		}
		buff.append(seqNum);
	}

	/*
	 * Format non-zero host IP address
	 */
	static private String getHostIP() {
		String hostIP = null;
		try {
			StringBuffer ip = new StringBuffer();
			InetAddress addr = InetAddress.getLocalHost();
			
			byte[] byteAddress = addr.getAddress();
			
			int n, i;
			for (i = 0; i < byteAddress.length; i++) {
				// Each byte becomes two hex digits, e.g. 10 -> "0a", so IPv4 gives 8 characters
				// and IPv6 gives 32.
				n = byteAddress[i] & BYTE_FF; // Byte to treat as positive
				// value
				if (n <= HEX_DIGIT_F) {
					ip.append('0'); // Pad upper digit of byte
				}
				ip.append(Integer.toHexString(n));
			}
			hostIP = ip.toString();
		} catch (Exception e) {
			hostIP = "7f000001"; //$NON-NLS-1$
		}
		return hostIP;
	}

	static private String getStartTime() {
		StringBuffer startTime = new StringBuffer();
		int i = 0;
		
		// Upper 2 bytes of start time are never used
		String hexTime = Long.toHexString(System.currentTimeMillis()
				& START_TIME_MASK);
		
		/*
		 * Long.toHexString() does not pad to START_TIME_FIELD_LEN.
		 */
		for (i = hexTime.length(); i < START_TIME_FIELD_LEN; i++) {
			startTime.append('0');
		}
		startTime.append(hexTime);
		return startTime.toString();
	}

	/**
	 * Synchronized so that concurrent callers never receive the same value.
	 */
	static private synchronized int getNextSequence() {
		return seqCounter++;
	}

	private static final int START_TIME_FIELD_LEN = 14;	
	/**
	 * (2L << 47) - 1 = 2^48 - 1, which keeps the low 48 bits. That is at most 12 hex digits, and
	 * getStartTime pads them to 14.
	 */
	private static final long START_TIME_MASK = (2L << 47) - 1;
	
	private static final int SEQUENCE_FIELD_LEN = 8;
	private static final int BYTE_FF = 255;
	private static final int HEX_DIGIT_F = 15;	

	private static int seqCounter = 0; 
	static private final String ALPHA_PREFIX = "EL"; //$NON-NLS-1$
	/**
	 * Computed once at class initialization, so host and start time stay fixed for the life of the
	 * class.
	 */
	static private final String HOST_IP = getHostIP();
	static private final String START_TIME = getStartTime();

}
