package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import com.ibm.sslite140.CL3;
import com.ibm.sslite140.CL3Exception;

import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

class STFipsCipher extends STCipher {

	private static final int BLOCK_SIZE = 16;
	
	public static boolean SELF_CHECK = false;
	
	private int mode = -1;
	
	private CL3 cipher = null;
	
	private byte[] currentIV = new byte[BLOCK_SIZE];
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	private static final Logger s_logger = Logger.getLogger(STFipsCipher.class.getPackage().getName());
	
	STFipsCipher() {
		if(s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, "Using FIPS Encryption");
		}
	}
	
	@Override
	public byte[] doFinal(byte[] src, int off, int len) {
		byte[] tmp         = (byte[])null;
		byte[] iv          = (byte[])null;
		long   crc         = 0;
		CRC32  crc32       = null;
		
		if (this.cipher == null || !isValid(src, off, len)) {
			if(s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "doFinal: invalid input");
			}
		}
		else {
			// if we want to self-check the encryption, get the current 
			// state of the encryption and create an initial CRC
			if (SELF_CHECK) {
				iv    = dupe(currentIV);
				crc32 = new CRC32();
				crc32.update(src, off, len);
				crc   = crc32.getValue();
				crc32.reset();
			}

			// encrypting data
			if (mode == ENCRYPT_MODE){
				tmp = encrypt(currentIV, src, off, len);
				
				// 	if we want to self-check the encryption, verify the CRC just 
				// created by re-decrypting the new data and ensuring its CRC 
				// is the same as the source data.  This is done by re-decrypting
				// this data using a copy of the pre-encryption state, which 
				// was saved earlier
				if (SELF_CHECK) {
					crc32.update(decrypt(iv, tmp, 0, tmp.length));
				}	
			}
			
			// decrypting data
			else {
				tmp = decrypt(currentIV, src, off, len);
				
				//	if we want to self-check the decryption, do so by encrypting 
				// 	the new data using a copy of the pre-decryption state and 
				//	comparing the resulting data to the source data.  For 
				//	verification, a CRC is used instead
				if (SELF_CHECK) {
					crc32.update(encrypt(iv, tmp, 0, tmp.length));	
				}	
			}
			
			// check the CRC value for self-check encryption
			if (SELF_CHECK && crc32.getValue() != crc) {
				if(s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, new StringBuilder("doFinal: CRC error: ")
									.append(crc)
									.append(" != ")
									.append(crc32.getValue()).toString());					
				}
			}
		}
		
		return tmp;
	}
	
	
	private byte[] encrypt(byte[] iv, byte[] src, int off, int len) {
		byte[] tmp = (byte[])null;

		tmp = new byte[getOutputSize(len)];
		System.arraycopy(src, off, tmp, 0, len);
		for (int i = len; i < tmp.length; i++) {
			tmp[i] = (byte) (tmp.length - len);
		}
		CL3.aes(this.cipher, 0, iv, 0, tmp, 0, tmp, 0, tmp.length);
		return tmp;
	}
	
	
	private byte[] decrypt(byte[] iv, byte[] src, int off, int len) {
		byte[] tmp1 = new byte[len];
		CL3.aes(this.cipher, 1, iv, 0, src, off, tmp1, 0, tmp1.length);
		byte[] tmp2 = new byte[tmp1.length - tmp1[tmp1.length - 1]];
		System.arraycopy(tmp1, 0, tmp2, 0, tmp2.length);
		return tmp2;
	}
	
	
	public int getBlockSize() {
		return BLOCK_SIZE;
	}
	
	
	public byte[] getIV() {
		return dupe(currentIV);
	}
	
	
	public int getOutputSize(int lng) {
		lng   = lng & ~(BLOCK_SIZE-1);
		lng   = lng + BLOCK_SIZE;
		return lng;
	}
	
	
	public void init(int mode, byte[] key) {
		if (mode != ENCRYPT_MODE && mode != DECRYPT_MODE) {
			if(s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "init: invalid mode");
			}
		}
		else if (key == null) {
			if(s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "init: invalid key");
			}
		}
		else {
			try {
				this.cipher = CL3.aesKey(key, 0, Math.min(32, key.length), 
						                 BLOCK_SIZE);
				this.mode   = (mode == ENCRYPT_MODE) ? 0 : 1;
				RANDOM.nextBytes(this.currentIV);
			}
			catch (CL3Exception e) {
				this.cipher = null;
				if(s_logger.isLoggable(Level.WARNING)) {
					s_logger.log(Level.WARNING, new StringBuilder("init: exception on key length ")
													.append(key.length)
													.append("; EXCEPTION: ")
													 .append(e).toString());
				}
			}
		}
	}
	
	
	/**
	 * This method sets the value for initialisation vector to be used
	 * 
	 * @param iv initialisation vector
	 */
	
	public void setIV(byte[] iv) {
		if (iv == null || iv.length == 0 || iv.length != 16) {
			if(s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, new StringBuilder("setIV: invalid index: ")
										.append((iv == null) ? "null" : new StringBuilder("size ").append(iv.length).toString()).toString());
			}
		}
		else {
			System.arraycopy(iv, 0, this.currentIV, 0, 16);
		}
	}

	/**
	 * This method performs validation of the input parameters for doFinal
	 * 
	 * @param src source buffer to encrypt
	 * @param off offset in the source buffer
	 * @param len length from the offset to encrypt
	 */
	private boolean isValid(byte[] src, int off, int len) {
		boolean valid = true;
		
		if (src == null || len < 1 || src.length < off + len) {
			if(s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "isValid: invalid buffer");
			}
			valid = false;
		}

		else if (this.mode == DECRYPT_MODE && (len & (BLOCK_SIZE-1)) != 0) {
			if(s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, new StringBuilder("isValid: invalid blocking; size=")
									.append(len)
									.append(", mod=")
									.append(len & (BLOCK_SIZE-1)).toString());
			}
			valid = false;
		}
		
		return valid;
	}
	
	
	private static byte[] dupe(byte[] src) {
		return dupe(src, 0, src.length);
	}

	/**
	 * This method duplicates a byte array
	 * 
	 * @param src source byte array
	 * @param off offset in the source array
	 * @param len length
	 */
	private static byte[] dupe(byte[] src, int off, int len) {
		byte[] tmp = (byte[])null;

		if (src != null && src.length >= off + len) {
			tmp = new byte[len];
			System.arraycopy(src, off, tmp, 0, tmp.length);
		}
		return tmp;
	}
	
	/**
	 * This method converts a byte array to it's hex presentation
	 * 
	 * @param src source byte array
	 */
	static String toHex(byte[] src){
		StringBuffer tmp = new StringBuffer();
		int n;

		for (int i = 0; i < src.length; i++) {
			n = (0xff & (int) src[i]);
			if (n < 0x10)
				tmp.append('0');
			tmp.append(Integer.toHexString(n));
			tmp.append(' ');
		}

		return tmp.toString();
	}
}
