// Stand-in for the FIPS crypto library, written from the client's calls; AES through the JDK.
package com.ibm.sslite140;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An AES key; aes() runs CBC over whole blocks and leaves the last cipher block in the IV, so
 * successive calls chain.
 */
public class CL3 {

	private final SecretKeySpec key;

	private CL3(SecretKeySpec key) {
		this.key = key;
	}

	/** Makes an AES key of len (16, 24 or 32) bytes; blockSize must be 16. */
	public static CL3 aesKey(byte[] data, int off, int len, int blockSize) throws CL3Exception {
		if (blockSize != 16 || (len != 16 && len != 24 && len != 32))
			throw new CL3Exception("AES key of " + len + " bytes, block " + blockSize, null);
		return new CL3(new SecretKeySpec(data, off, len, "AES"));
	}

	/** mode 0 encrypts, 1 decrypts len bytes (a multiple of 16) from src to dst. */
	public static void aes(CL3 key, int mode, byte[] iv, int ivOff, byte[] src, int srcOff,
			byte[] dst, int dstOff, int len) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key.key,
					new IvParameterSpec(iv, ivOff, 16));
			byte[] lastCipher = new byte[16];
			if (mode != 0)
				System.arraycopy(src, srcOff + len - 16, lastCipher, 0, 16);
			c.doFinal(src, srcOff, len, dst, dstOff);
			if (mode == 0)
				System.arraycopy(dst, dstOff + len - 16, lastCipher, 0, 16);
			System.arraycopy(lastCipher, 0, iv, ivOff, 16);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
