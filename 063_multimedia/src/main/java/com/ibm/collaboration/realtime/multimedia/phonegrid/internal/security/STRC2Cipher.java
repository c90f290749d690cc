package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Based on RC2 algorithm in Cipher Block Chaining (CBC) mode
 */
public class STRC2Cipher extends STCipher {

	private static final Logger logger = Logger.getLogger(STRC2Cipher.class
			.getPackage().getName());

	/** RC2 uses block size of eight bytes. */
	private static final int RC2_BLOCK_SIZE = 8;

	/** Permutation table. */
	private static final byte[] Permute = { (byte) 0xD9, (byte) 0x78,
			(byte) 0xF9, (byte) 0xC4, 0x19, (byte) 0xDD, (byte) 0xB5,
			(byte) 0xED, 0x28, (byte) 0xE9, (byte) 0xFD, 0x79, 0x4A,
			(byte) 0xA0, (byte) 0xD8, (byte) 0x9D, (byte) 0xC6, 0x7E, 0x37,
			(byte) 0x83, 0x2B, 0x76, 0x53, (byte) 0x8E, 0x62, 0x4C, 0x64,
			(byte) 0x88, 0x44, (byte) 0x8B, (byte) 0xFB, (byte) 0xA2, 0x17,
			(byte) 0x9A, 0x59, (byte) 0xF5, (byte) 0x87, (byte) 0xB3, 0x4F,
			0x13, 0x61, 0x45, 0x6D, (byte) 0x8D, 0x09, (byte) 0x81, 0x7D,
			0x32, (byte) 0xBD, (byte) 0x8F, 0x40, (byte) 0xEB, (byte) 0x86,
			(byte) 0xB7, 0x7B, 0x0B, (byte) 0xF0, (byte) 0x95, 0x21, 0x22,
			0x5C, 0x6B, 0x4E, (byte) 0x82, 0x54, (byte) 0xD6, 0x65, (byte) 0x93,
			(byte) 0xCE, 0x60, (byte) 0xB2, 0x1C, 0x73, 0x56, (byte) 0xC0, 0x14,
			(byte) 0xA7, (byte) 0x8C, (byte) 0xF1, (byte) 0xDC, 0x12, 0x75,
			(byte) 0xCA, 0x1F, 0x3B, (byte) 0xBE, (byte) 0xE4, (byte) 0xD1,
			0x42, 0x3D, (byte) 0xD4, 0x30, (byte) 0xA3, 0x3C, (byte) 0xB6,
			0x26, 0x6F, (byte) 0xBF, 0x0E, (byte) 0xDA, 0x46, 0x69, 0x07, 0x57,
			0x27, (byte) 0xF2, 0x1D, (byte) 0x9B, (byte) 0xBC, (byte) 0x94,
			0x43, 0x03, (byte) 0xF8, 0x11, (byte) 0xC7, (byte) 0xF6,
			(byte) 0x90, (byte) 0xEF, 0x3E, (byte) 0xE7, 0x06, (byte) 0xC3,
			(byte) 0xD5, 0x2F, (byte) 0xC8, 0x66, 0x1E, (byte) 0xD7, 0x08,
			(byte) 0xE8, (byte) 0xEA, (byte) 0xDE, (byte) 0x80, 0x52,
			(byte) 0xEE, (byte) 0xF7, (byte) 0x84, (byte) 0xAA, 0x72,
			(byte) 0xAC, 0x35, 0x4D, 0x6A, 0x2A, (byte) 0x96, 0x1A,
			(byte) 0xD2, 0x71, 0x5A, 0x15, 0x49, 0x74, 0x4B, (byte) 0x9F,
			(byte) 0xD0, 0x5E, 0x04, 0x18, (byte) 0xA4, (byte) 0xEC,
			(byte) 0xC2, (byte) 0xE0, 0x41, 0x6E, 0x0F, 0x51, (byte) 0xCB,
			(byte) 0xCC, 0x24, (byte) 0x91, (byte) 0xAF, 0x50, (byte) 0xA1,
			(byte) 0xF4, 0x70, 0x39, (byte) 0x99, 0x7C, 0x3A, (byte) 0x85,
			0x23, (byte) 0xB8, (byte) 0xB4, 0x7A, (byte) 0xFC, 0x02, 0x36,
			0x5B, 0x25, 0x55, (byte) 0x97, 0x31, 0x2D, 0x5D, (byte) 0xFA,
			(byte) 0x98, (byte) 0xE3, (byte) 0x8A, (byte) 0x92, (byte) 0xAE,
			0x05, (byte) 0xDF, 0x29, 0x10, 0x67, 0x6C, (byte) 0xBA, (byte) 0xC9,
			(byte) 0xD3, 0x00, (byte) 0xE6, (byte) 0xCF, (byte) 0xE1, (byte) 0x9E,
			(byte) 0xA8, 0x2C, 0x63, 0x16, 0x01, 0x3F, 0x58, (byte) 0xE2,
			(byte) 0x89, (byte) 0xA9, 0x0D, 0x38, 0x34, 0x1B, (byte) 0xAB,
			0x33, (byte) 0xFF, (byte) 0xB0, (byte) 0xBB, 0x48, 0x0C, 0x5F,
			(byte) 0xB9, (byte) 0xB1, (byte) 0xCD, 0x2E, (byte) 0xC5,
			(byte) 0xF3, (byte) 0xDB, 0x47, (byte) 0xE5, (byte) 0xA5,
			(byte) 0x9C, 0x77, 0x0A, (byte) 0xA6, 0x20, 0x68, (byte) 0xFE, 0x7F,
			(byte) 0xC1, (byte) 0xAD };

	/** Default 8-byte IV to use for CBC mode. */
	private static final byte[] Default_IV = { (byte) 0x01, (byte) 0x23,
			(byte) 0x45, (byte) 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD,
			(byte) 0xEF };

	/** Cipher mode: 0 encrypts, any other value decrypts. */
	private int Cipher_Mode = 0;

	/** 64 1/2 words of key which are derived from the user provided key. */
	private short[] Key = new short[64];

	/** 8-byte IV used during encryption/decryption. */
	private final byte[] Active_IV = new byte[8];

	/**
	 * Get the block size of the underlying cipher algorithm in units of bytes.
	 * For RC2, this is always eight.
	 * 
	 * @return cipher block size
	 */
	@Override
	public int getBlockSize() {

		return RC2_BLOCK_SIZE;

	} /* end of getBlockSize() */

	/**
	 * Get the output size of the corresponding final() function given the
	 * input size.
	 * 
	 * @param inputLen
	 *            input size in bytes for which the output size is needed
	 * 
	 * @return output size in bytes
	 */
	@Override
	public int getOutputSize(int inputLen) {

		return (inputLen & (~7)) + 8;

	} /* end of getOutputSize() */

	/**
	 * Initialize the cryptographic context for the specified cryptographic
	 * operation. A non-empty key is required; otherwise nothing changes.
	 * 
	 * @param mode
	 *            0 for encryption, any other value for decryption
	 * 
	 * @param key
	 *            encryption/decryption key.
	 */
	@Override
	public void init(int mode, final byte key[]) {

		byte[] temp_key = null;
		int size = 0;
		int i = 0;

		/* see if the input was valid */
		if (key == null || key.length == 0) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "STRC2Cipher.init: invalid key");
			}
			return;
		}

		/* cache the given cipher mode */
		Cipher_Mode = mode;

		/* cache 128 bytes of the given key */
		size = key.length;
		if (size > 128) {
			size = 128;
		}
		temp_key = new byte[128];
		System.arraycopy(key, 0, temp_key, 0, size);

		/* expand the given key to get the RC2 key */
		for (i = 0; size < 128; size++, i++) {
			temp_key[size] = Permute[(temp_key[size - 1] + temp_key[i]) & 0xff];
		}
		temp_key[0] = Permute[temp_key[0] & 0xff];

		/* 128 bytes of RC2 key consists of two byte words */
		for (i = 0; i < 64; i++) {
			Key[i] = (short) (((short) temp_key[i * 2] & 0xff) + ((short) (temp_key[(i * 2) + 1]) << 8));
		}

		/* always default the IV to init for CBC chaining */
		System.arraycopy(Default_IV, 0, Active_IV, 0, 8);

	} /* end of init() */

	/**
	 * setIV() is used to set the initialization vector, when using the RC2
	 * cipher in CBC mode. The first 8 bytes of iv are used.
	 * 
	 * @param iv
	 *            byte[] containing initialization vector
	 */
	@Override
	public void setIV(final byte iv[]) {

		System.arraycopy(iv, 0, Active_IV, 0, 8);

	} /* end of setIV() */

	/**
	 * getIV() returns the IV which is required to decrypt the RC2 cipher text.
	 * 
	 * @return active initialization vector that is being used
	 */
	@Override
	public byte[] getIV() {

		/* use the active IV */
		return Active_IV;

	} /* end of getIV() */

	/**
	 * Encrypts or decrypts a length of data in an input buffer according to the
	 * mode set via init() function and returns the result in a new buffer.
	 * 
	 * @param input
	 *            input data
	 * @param inputOffset
	 *            offset in input
	 * @param inputLen
	 *            length of input data
	 * 
	 * @return encrypted/decrypted output data
	 */
	@Override
	public byte[] doFinal(final byte[] input, int inputOffset, int inputLen) {

		if (Cipher_Mode == 0) {
			return encrypt(input, inputOffset, inputLen);
		} else { /* DECRYPT MODE */
			return decrypt(input, inputOffset, inputLen);
		}

	} /* end of doFinal() */

	/**
	 * Encrypts using RC2 in CBC mode.
	 * 
	 * @param input
	 *            clear text to be encrypted
	 * @param inputOffset
	 *            offset to start encryption from input
	 * @param inputLen
	 *            input text length in bytes
	 * 
	 * @return encrypted/decrypted output data
	 */
	private byte[] encrypt(final byte[] input, final int inputOffset,
			final int inputLen) {

		byte[] output = null;
		int i = 0;
		int j = 0;

		if (input == null) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "STRC2Cipher.encrypt: invalid input");
			}
			return null;
		}

		/* allocate a buffer with proper size for padding */
		output = new byte[this.getOutputSize(inputLen)];
		System.arraycopy(input, inputOffset, output, 0, inputLen);

		/* add padding to byte array */
		for (i = inputLen; i < output.length; i++) {
			output[i] = (byte) (output.length - inputLen);
		}

		/* in CBC mode, XOR with IV before running through algorithm */
		for (i = 0; i < output.length; i += 8) {
			for (j = 0; j < 8; j++) {
				output[i + j] ^= Active_IV[j];
			}
			encryptBlock(output, i);
			System.arraycopy(output, i, Active_IV, 0, 8);
		}

		return output;

	} /* end of encrypt() */

	/**
	 * Decrypts using RC2 in CBC.
	 * 
	 * @param input
	 *            cipher text to be decrypted
	 * @param inputOffset
	 *            offset to start decryption from input
	 * @param inputLen
	 *            cipher text length in bytes
	 * 
	 * @return encrypted/decrypted output data
	 */
	private byte[] decrypt(final byte[] input, final int inputOffset,
			final int inputLen) {

		byte[] ciphertext = null;
		byte[] plaintext = null;
		int i = 0;
		int j = 0;
		int pad = 0;
		int limit = 0;

		if (input == null || inputLen == 0 || (inputLen & 7) != 0) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "STRC2Cipher.decrypt: invalid input");
			}
			return null;
		}

		/* allocate a buffer with proper size for padding */
		ciphertext = new byte[inputLen];
		System.arraycopy(input, inputOffset, ciphertext, 0, inputLen);

		/* decrypt cipher text of current block */
		for (i = 0; i < ciphertext.length; i += 8) {

			/* in CBC mode, XOR with IV after decrypting the current block */
			decryptBlock(ciphertext, i);
			for (j = 0; j < 8; j++) {
				ciphertext[i + j] ^= Active_IV[j];
			}
			System.arraycopy(input, inputOffset + i, Active_IV, 0, 8);
		}

		/* limit = length of the plain text without padding */
		pad = ciphertext[ciphertext.length - 1];
		if (pad < 1 || pad > 8) {
			limit = 0;
		} else {
			limit = ciphertext.length - pad;
		}

		/* remove padding */
		plaintext = new byte[limit];
		System.arraycopy(ciphertext, 0, plaintext, 0, limit);

		return plaintext;

	} /* end of decrypt() */

	/**
	 * Encrypts the 8-byte block at offset in buffer. The result of the
	 * operation is placed back at the same position, overwriting the original
	 * contents. We do not take care of endian environment while doing the
	 * encryption.
	 * 
	 * @param buffer
	 *            data buffer to be encrypted.
	 * @param offset
	 *            current buffer offset
	 */
	private void encryptBlock(final byte[] buffer, int offset) {

		short word1 = 0;
		short word2 = 0;
		short word3 = 0;
		short word4 = 0;

		/* get the first 64 bits in 4 words */
		word4 = (short) ((short) buffer[offset + 7] << 8);
		word4 += (short) buffer[offset + 6] & 0xFF;
		word3 = (short) ((short) buffer[offset + 5] << 8);
		word3 += (short) buffer[offset + 4] & 0xFF;
		word2 = (short) ((short) buffer[offset + 3] << 8);
		word2 += (short) buffer[offset + 2] & 0xFF;
		word1 = (short) ((short) buffer[offset + 1] << 8);
		word1 += (short) buffer[offset] & 0xFF;

		/* do 16 mixing rounds */
		for (int i = 0; i < 16; i++) {

			word1 += (word2 & (~word4)) + (word3 & word4) + Key[(i * 4)];
			word1 = (short) ((word1 << 1) + ((word1 >> 15) & 1));

			word2 += (word3 & (~word1)) + (word4 & word1) + Key[(i * 4) + 1];
			word2 = (short) ((word2 << 2) + ((word2 >> 14) & 3));

			word3 += (word4 & (~word2)) + (word1 & word2) + Key[(i * 4) + 2];
			word3 = (short) ((word3 << 3) + ((word3 >> 13) & 7));

			word4 += (word1 & (~word3)) + (word2 & word3) + Key[(i * 4) + 3];
			word4 = (short) ((word4 << 5) + ((word4 >> 11) & 31));

			/* do the mashing after rounds 5 and 11 */
			if (i == 4 || i == 10) {
				word1 += Key[word4 & 63];
				word2 += Key[word1 & 63];
				word3 += Key[word2 & 63];
				word4 += Key[word3 & 63];
			}
		}

		/* write the four 16 bit words to the output array */
		buffer[offset] = (byte) word1;
		buffer[offset + 1] = (byte) (word1 >> 8);
		buffer[offset + 2] = (byte) word2;
		buffer[offset + 3] = (byte) (word2 >> 8);
		buffer[offset + 4] = (byte) word3;
		buffer[offset + 5] = (byte) (word3 >> 8);
		buffer[offset + 6] = (byte) word4;
		buffer[offset + 7] = (byte) (word4 >> 8);

	} /* end of encryptBlock() */

	/**
	 * Decrypts the 8-byte block at offset in buffer. The result of the
	 * operation is placed back at the same position, overwriting the original
	 * contents. We do not take care of endian environment while doing the
	 * decryption.
	 * 
	 * @param buffer
	 *            data buffer to be decrypted.
	 * @param offset
	 *            current buffer offset in bytes
	 */
	private void decryptBlock(final byte[] buffer, int offset) {

		short word1 = 0;
		short word2 = 0;
		short word3 = 0;
		short word4 = 0;

		/* get the first 64 bits in 4 words */
		word4 = (short) ((short) buffer[offset + 7] << 8);
		word4 += (short) buffer[offset + 6] & 0xFF;
		word3 = (short) ((short) buffer[offset + 5] << 8);
		word3 += (short) buffer[offset + 4] & 0xFF;
		word2 = (short) ((short) buffer[offset + 3] << 8);
		word2 += (short) buffer[offset + 2] & 0xFF;
		word1 = (short) ((short) buffer[offset + 1] << 8);
		word1 += (short) buffer[offset] & 0xFF;

		/* undo the 16 mixing rounds in reverse order */
		for (int i = 15; i >= 0; i--) {

			word4 = (short) ((word4 << 11) + ((word4 >> 5) & 2047));
			word4 -= (word1 & (~word3)) + (word2 & word3) + Key[(i * 4) + 3];

			word3 = (short) ((word3 << 13) + ((word3 >> 3) & 8191));
			word3 -= (word4 & (~word2)) + (word1 & word2) + Key[(i * 4) + 2];

			word2 = (short) ((word2 << 14) + ((word2 >> 2) & 16383));
			word2 -= (word3 & (~word1)) + (word4 & word1) + Key[(i * 4) + 1];

			word1 = (short) ((word1 << 15) + ((word1 >> 1) & 32767));
			word1 -= (word2 & (~word4)) + (word3 & word4) + Key[(i * 4)];

			/* reverse the mashing done after rounds 11 and 5 */
			if (i == 5 || i == 11) {
				word4 -= Key[word3 & 63];
				word3 -= Key[word2 & 63];
				word2 -= Key[word1 & 63];
				word1 -= Key[word4 & 63];
			}
		}

		/* write the four 16 bit words to the output array */
		buffer[offset] = (byte) word1;
		buffer[offset + 1] = (byte) (word1 >> 8);
		buffer[offset + 2] = (byte) word2;
		buffer[offset + 3] = (byte) (word2 >> 8);
		buffer[offset + 4] = (byte) word3;
		buffer[offset + 5] = (byte) (word3 >> 8);
		buffer[offset + 6] = (byte) word4;
		buffer[offset + 7] = (byte) (word4 >> 8);

	} /* end of decryptBlock() */

}
