/*
 * Contract for byte-wise digests; getInstance ignores its argument and always returns a new MD5
 * digest.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

abstract class STMessageDigest {

	static STMessageDigest getInstance(String digestType) {
		return new STMD5MessageDigest();
	}
	
	abstract void update(byte[] input);
	
	abstract void update(byte[] input, int offset, int length);
	
	abstract byte[] digest();
	
	abstract void reset();
}
