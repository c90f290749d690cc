package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class STCipher {
	private static final Logger s_logger = Logger.getLogger(STCipher.class.getPackage().getName());
	
	/**
	 * This constance refers to encryption mode.
	 */
	public final static int ENCRYPT_MODE = 0;

	/**
	 * This constant refers to decryption mode.
	 */
	public final static int DECRYPT_MODE = 1;

	/**
	 * This value is the size of the block for this cypher.
	 */
	public abstract int getBlockSize();
	
	/**
	 * This value is the size of the expected output block for a specific amount of input size.
	 * 
	 * @param inputSize
	 * @return the size of the expected output block.
	 */
	public abstract int getOutputSize(int inputSize);

	/**
	 * Initialises this object
	 * 
	 * @param mode
	 *            valid encryption modes are {@link #ENCRYPT_MODE} or {@link #DECRYPT_MODE}
	 * @param key
	 *            encryption key.
	 */
	
	public abstract void init(int mode, byte[] key);

	/**
	 * Sets the value for initialisation vector to be used.
	 * 
	 * @param iv
	 *            initialization vector
	 */
	public abstract void setIV(byte[] iv);

	/**
	 * This method returns the initialisation vector currently being used.
	 * 
	 * @return the initialisation vector currently being used.
	 */
	public abstract byte[] getIV();

	/**
	 * Runs the encryption operation.
	 * @param src the source buffer to encrypt
	 * @param srcOffset buffer offset
	 * @param srcLen buffer length
	 * @return the processed data.
	 */
	public abstract byte[] doFinal(byte[] src, int srcOffset, int srcLen);

	/**
	 * Runs the encryption operation.
	 * 
	 * @param src the source buffer to encrypt
	 * @return the encrypted data.
	 */
	public byte[] doFinal(byte[] src) {
		return doFinal(src, 0, src.length);
	}
	
	protected STCipher() {
		
	}

	public static STCipher getInstance(boolean useFipsEncryption) {
		STCipher cipher = null;
		if (useFipsEncryption) {
			if(s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "Using FIPS compatible encryption");
			}
			cipher = new STFipsCipher();
		} else {
			cipher = new STRC2Cipher();
		}
						
		return cipher;
	}	
}
