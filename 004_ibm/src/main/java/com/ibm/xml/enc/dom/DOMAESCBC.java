/*
 * Encrypts and decrypts bytes with AES in CBC mode and PKCS5 padding, storing the IV as the first
 * block followed by the ciphertext. It refuses parameters at every step: checkParams rejects any
 * non-null spec, and unmarshalling or marshalling a parameter element always throws. One Cipher
 * field is created by whichever of encrypt or decrypt runs first, then reused and re-initialized
 * on every call, so all calls on an instance share it. decryptKey builds on decrypt to turn
 * recovered bytes into a key, while wrap and both unwrap methods refuse to run.
 */
package com.ibm.xml.enc.dom;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.spec.EncryptionMethodParameterSpec;

import org.w3c.dom.Element;

public final class DOMAESCBC extends DOMEncryptionMethod {

    /* Debug object */
    private static Debug debug = Debug.getInstance("xmlenc");
    /**
     * Kept after first creation; every encrypt or decrypt call re-initializes it, so mode and IV
     * from an earlier call never carry over.
     */
    private Cipher cipher;

    /**
     * Creates an AES-CBC encryption method.
     *
     * @param algo the algorithm URI
     * @param keysize the key size
     * @param params the parameters, which must be null
     */
    public DOMAESCBC(String algo, Integer keysize, AlgorithmParameterSpec params)
	throws InvalidAlgorithmParameterException 
    {
	super(algo, keysize, params);
    }

    /**
     * Creates an AES-CBC encryption method from an element.
     *
     * @param smElem EncryptionMethod element
     * @param algo the algorithm URI
     */
    public DOMAESCBC(Element smElem, String algo) throws MarshalException {
	super(smElem);
    }

    protected void checkParams(Integer keySize,
	EncryptionMethodParameterSpec params) throws 
	InvalidAlgorithmParameterException 
    {
	// Only null passes; any spec object, even one carrying no values, is rejected.
	if (params != null) {
	    throw new InvalidAlgorithmParameterException("no parameters " +
		"should be specified for AES cipher algorithm");
	}
    }

    protected EncryptionMethodParameterSpec unmarshalParams(Element paramsElem)
	throws MarshalException
    {
	throw new MarshalException
	    ("no parameters should be specified for AES cipher algorithm");
    }

    protected void marshalParams(Element parent, String dsPrefix) 
	throws MarshalException
    {
	throw new MarshalException
	    ("no parameters should be specified for AES cipher algorithm");
    }

    protected boolean paramsEqual(AlgorithmParameterSpec spec) {
	// Reference comparison, so this is true only for the very same object, or when both are null.
	return (getParameterSpec() == spec);
    }

    public byte[]
    decrypt(Key key, byte[] data)
    throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

	if (key == null) throw new NullPointerException("key or cipher "
	    + "cannot be null");

	if (!(key instanceof SecretKey)) {
	    throw new InvalidKeyException("key must be SecretKey");
	}
        // A missing algorithm or padding is rethrown as InvalidKeyException with the original as
        // cause, which keeps to the declared exceptions.
        if (cipher == null) {
	    try {
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    } catch (NoSuchAlgorithmException nsae) {
		if (debug != null)
		    debug.trace("xmlenc", "DOMAESCBC", "decrypt", nsae);
		throw (InvalidKeyException)
		    new InvalidKeyException(nsae.getMessage()).initCause(nsae);
	    } catch (NoSuchPaddingException nspe) {
		if (debug != null)
		    debug.trace("xmlenc", "DOMAESCBC", "decrypt", nspe);
		throw (InvalidKeyException)
		    new InvalidKeyException(nspe.getMessage()).initCause(nspe);
	    }
        }

        // first IV
        byte[] iv = new byte[cipher.getBlockSize()];
        // The first block-size bytes are the IV. With the 16-byte AES block, 48 input bytes give
        // bytes 0 to 15 as the IV and 32 bytes of ciphertext.
        System.arraycopy(data, 0, iv, 0, iv.length);

	IvParameterSpec ivSpec = new IvParameterSpec(iv);
	try {
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        } catch (InvalidAlgorithmParameterException iape) {
	    if (debug != null)
		debug.trace("xmlenc", "DOMAESCBC", "decrypt", iape);
	    // A rejected IV is reported as IllegalBlockSizeException, one of the declared exceptions.
	    throw new IllegalBlockSizeException(iape.getMessage());
        }

        // Decryption starts just past the IV. Padding is stripped, so the 32 ciphertext bytes from
        // the example yield 16 to 31 plaintext bytes, and malformed padding raises
        // BadPaddingException.
        byte[] decrypted = cipher.doFinal(data, iv.length,
	    (data.length - iv.length));

        if (debug != null) {
	    debug.trace("DOMAESCBC", "decrypt", "encrypting data: "
		+ Utils.base64EncodeNoWhite(data));
	    debug.trace("DOMAESCBC", "decrypt", "decrypted text length: "
	    	+ decrypted.length);
        }

        return decrypted;
    }

    /**
     * {@inheritDoc}
     */
    public Key decryptKey(Key key, byte[] encryptedKey,
	AlgorithmMethod algo) 
	throws InvalidKeyException, BadPaddingException,
	       IllegalBlockSizeException, NoSuchAlgorithmException 
    {
        byte[] decryptedData = decrypt(key, encryptedKey);
        // The algorithm URI is mapped through Utils.mapAlgorithm, and that name goes to genKey
        // together with the decrypted bytes.
        String alg = Utils.mapAlgorithm(algo.getAlgorithm());

        return genKey(decryptedData, alg);
    }

    /**
     * {@inheritDoc}
     */
    public byte[] encrypt(Key key, byte[] data, EncryptedType context) 
	throws InvalidKeyException 
    {
        if (key == null || data == null) {
            throw new NullPointerException();
        }

	if (!(key instanceof SecretKey)) {
	    throw new InvalidKeyException("key must be SecretKey");
	}

        if (debug != null) {
            debug.trace("DOMAESCBC", "encrypt", "encrypting data length: "
		+ data.length);
        }

        //
        // Initialize and perform encryption here
        //
        if (cipher == null) {
	    try {
	        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    } catch (Exception ex) {
		if (debug != null)
		    debug.trace("DOMAESCBC", "encrypt", ex);
		throw (InvalidKeyException)
		    new InvalidKeyException(ex.getMessage()).initCause(ex);
	    }
        }

	// No IV is passed here, so the provider chooses one, and getIV reads it back below.
	cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] encrypted = null;

	try {
            // PKCS5 padding always adds 1 to 16 bytes, so 20 plaintext bytes encrypt to 32, and 32
            // bytes encrypt to 48.
            encrypted = cipher.doFinal(data);
        } catch (Exception ex) {
	    if (debug != null)
		debug.trace("DOMAESCBC", "encrypt", ex);
	    throw (InvalidKeyException)
		new InvalidKeyException(ex.getMessage()).initCause(ex);
	}

	// prepend the IV to the cipher text
	byte[] finalBytes = new byte[encrypted.length + cipher.getBlockSize()];
	byte[] iv = cipher.getIV();
	System.arraycopy(iv, 0, finalBytes, 0, iv.length);
	System.arraycopy(encrypted, 0, finalBytes, iv.length, encrypted.length);

        return finalBytes;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] wrap(Key key, Key toBeWrapped) throws InvalidKeyException,
	IllegalBlockSizeException {
	
	// Data is only encrypted and decrypted here, with keys recovered through decryptKey, so
	// wrapping throws on every call.
	throw new UnsupportedOperationException("Wrap is not supported");
    }

    public byte[] unwrap(Key key, byte[] encrypted) throws InvalidKeyException,
	BadPaddingException, IllegalBlockSizeException {

	// Raw unwrapping is refused the same way as wrap.
	throw new UnsupportedOperationException("Unwrap is not supported");
    }

    public Key unwrap(Key tbk, byte[] encrypted, AlgorithmMethod algo)
	throws InvalidKeyException, BadPaddingException, 
	       IllegalBlockSizeException {

	// Unwrapping into a key is also refused; decryptKey is the path that produces a Key from
	// encrypted bytes.
	throw new UnsupportedOperationException("Unwrap is not supported");
    }

}
