/*
 * Implements AES key wrap for XML encryption key transport, built on a raw "AES/ECB/NoPadding"
 * cipher. encrypt and both wrap methods turn key bytes into a result one 8-byte block longer.
 * decrypt, decryptKey and the unwrap methods reverse this and check that the recovered first block
 * equals PREFIX. Whichever of wrap or unwrap runs first creates the cipher and keeps it in a
 * field, and it is initialised with the key before every block operation. Parameter handling
 * refuses any parameters, so this method is only usable without them.
 */
package com.ibm.xml.enc.dom;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.spec.EncryptionMethodParameterSpec;

import org.w3c.dom.Element;

/**
 *
 * AES keywrap key transport algorithm.
 *
 */
public final class DOMKWAES extends DOMEncryptionMethod {
    
    private static Debug debug = Debug.getInstance("xmlenc");
    
    /**
     * Initial value placed in the first half of the wrap state; unwrap rejects the data unless
     * exactly these eight bytes come back.
     */
    private static byte[] PREFIX = new byte[] {(byte)0xA6,(byte)0xA6,(byte)0xA6,(byte)0xA6,
                                     (byte)0xA6,(byte)0xA6,(byte)0xA6,(byte)0xA6};
    
    /**
     * Created on the first wrap or unwrap and reused by both; its mode is set again by init before
     * every doFinal.
     */
    private Cipher cipher;
    private boolean padding = false;
    private SecureRandom random = null;
    private String aesAlgo = null;

    public DOMKWAES(String algo, Integer keySize, AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        super(algo, keySize, params);
        aesAlgo = algo;
    } 

    public DOMKWAES(Element smElem, String algo) throws MarshalException {
        super(smElem);
        aesAlgo = algo;
    }

    protected void checkParams(Integer keySize,
                               EncryptionMethodParameterSpec params)
        throws InvalidAlgorithmParameterException
    {
        // Null is the only accepted value; any spec, whatever its type, is refused.
        if (params != null)
            throw new InvalidAlgorithmParameterException(
                "no parameters should be specified for AES cipher algorithm");
    }

    protected EncryptionMethodParameterSpec unmarshalParams(Element paramsElem)
        throws MarshalException
    {
        // Always throws, so an encryption method element that carries parameters cannot be read as
        // this type.
        throw new MarshalException(
            "no parameters should be specified for AES cipher algorithm");
    }

    protected void marshalParams(Element parent, String dsPrefix)
        throws MarshalException
    {
        // Always throws; with no parameters allowed there is nothing valid to write.
        throw new MarshalException(
            "no parameters should be specified for AES cipher algorithm");
    }

    protected boolean paramsEqual(AlgorithmParameterSpec spec) {
        // Compares by reference, not by content.
        return (getParameterSpec() == spec);
    }

    public byte[] decrypt(Key key, byte[] data)
            throws InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        return unwrap(key, data);
    }

    public Key decryptKey(Key key, byte[] encryptedKey, AlgorithmMethod algo)
            throws InvalidKeyException, BadPaddingException ,
            IllegalBlockSizeException, NoSuchAlgorithmException {
        return unwrap(key, encryptedKey, algo);
    }

    public byte[] encrypt(Key key, byte[] data, EncryptedType encType) 
            throws InvalidKeyException {
        try {    
            return wrap(key, data);
        } catch (IllegalBlockSizeException ex) {
            // Wraps block-size failures in InvalidKeyException, keeping the original as cause,
            // since encrypt declares only that exception.
            throw (InvalidKeyException)
                    new InvalidKeyException(ex.getMessage()).initCause(ex);
        }
    }

    public byte[] wrap(Key key, Key toBeWrapped)
        throws InvalidKeyException, IllegalBlockSizeException {
        byte[] keybytes = toBeWrapped.getEncoded();
        return wrap(key, keybytes);
    }
        
    private byte[] wrap(Key key, byte[] keybytes)
        throws InvalidKeyException, IllegalBlockSizeException {
        // Input must be whole 8-byte blocks; a 16-byte AES-128 key passes, a 20-byte one is
        // refused.
        if (keybytes.length %8 != 0)
            throw new InvalidKeyException("Unsupported wrapping key size : "+keybytes.length);
        // Output is one block longer than input, an 8-byte check block followed by the wrapped
        // data, so 16 key bytes give 24.
        byte[] C = new byte[keybytes.length+8];
        byte[] B1 = null;
        byte[] tmp = new byte[16];
        if (cipher == null) {
            try {
                cipher = Cipher.getInstance("AES/ECB/NoPadding");
            } catch (NoSuchAlgorithmException nsae) {
                throw new InvalidKeyException(nsae.getMessage());
            } catch (NoSuchPaddingException nspe) {
                throw new InvalidKeyException(nspe.getMessage());
            }
        }
        // A single 8-byte block is wrapped with one AES encryption of PREFIX followed by that
        // block, which gives the 16-byte result directly.
        if (keybytes.length == 8) { // 2 blocks 
            System.arraycopy(PREFIX, 0, tmp, 0, 8);
            System.arraycopy(keybytes, 0, tmp, 8, 8);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            try {
                B1 = cipher.doFinal(tmp);
            } catch (BadPaddingException bpe) {
                throw new InvalidKeyException(bpe.getMessage());
            }
            System.arraycopy(B1, 0, C, 0, 8); 
            System.arraycopy(B1, 8, C, 8, 8); 
            return C;
        } 
        // more than 2 blocks 
        byte[] A = new byte[8];
        System.arraycopy(PREFIX, 0, A, 0, 8);
        byte[] R = new byte[keybytes.length];
        System.arraycopy(keybytes, 0, R, 0, keybytes.length);
        
        byte[] tBytes = new byte[8];

        // N is the block count; the loops run 6*N steps, each encrypting A with one R block,
        // XORing the step counter into the new A and storing the right half back into R. For 16
        // key bytes, N=2 and t runs 1 to 12.
        int N = keybytes.length / 8;
        for (int j=0; j<6; j++) {
            for (int i = 1; i < N+1; i++) {
                // t counts steps from 1 across all six rounds, so each step mixes a different
                // counter into A.
                int t = i + j*N;
                int2array(t, tBytes);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                System.arraycopy(A, 0, tmp, 0, 8);
                System.arraycopy(R, (i-1)*8, tmp, 8, 8);
                try {
                    B1 = cipher.doFinal(tmp);
                } catch (BadPaddingException bpe) {
                    throw new InvalidKeyException(bpe.getMessage());
                }
                for (int k=0; k<8; k++) {
                    int b = B1[k] & 0xFF;
                    int tt = tBytes[k] & 0xFF;
                    A[k] = (byte)(b ^ tt);
                }
                for (int k=0; k < 8; k++)
                    R[8*(i-1)+k] = B1[8+k];
            }
        }
        System.arraycopy(A, 0, C, 0, 8); 
        System.arraycopy(R, 0, C, 8, R.length); 
        return C;
    }

    /**
     * Writes value big-endian into bytes 4 to 7 after zeroing the array, so 258 gives 00 00 00 00
     * 00 00 01 02; the array must hold at least 8 bytes.
     */
    private static void int2array(int value, byte[] arr) {
        for (int i = 0; i< arr.length; i++)
            arr[i] = 0;
        arr[4] = (byte)(value >>> 24);    
        arr[5] = (byte)(value >>> 16);    
        arr[6] = (byte)(value >>> 8);    
        arr[7] = (byte)(value);    
    }

    public byte[] unwrap(Key key, byte[] encrypted)
            throws InvalidKeyException, BadPaddingException, 
            IllegalBlockSizeException {
        if (cipher == null) {
            try {
                cipher = Cipher.getInstance("AES/ECB/NoPadding");
            } catch (NoSuchAlgorithmException nsae) {
                throw new InvalidKeyException(nsae.getMessage());
            } catch (NoSuchPaddingException nspe) {
                throw new InvalidKeyException(nspe.getMessage());
            }
        }
        byte[] B1 = null;
        byte[] result = null;
        // A 16-byte input is treated as the one-block case: one AES decryption whose first half
        // must equal PREFIX and whose second half is the key.
        if (encrypted.length == 16) { // 2 blocks
            cipher.init(Cipher.DECRYPT_MODE, key);
            // BadPaddingException and IllegalBlockSizeException from doFinal reach the caller
            // unchanged, here and in the loop below.
            B1 = cipher.doFinal(encrypted);
            for (int i = 0; i < 8; i++) {
                if (B1[i] != PREFIX[i]) 
                    throw new InvalidKeyException("Failed to decrypt");
            }
            result = new byte[8];
            System.arraycopy(B1, 8, result, 0, 8);
            return result;
        } 
        // more than 2 blocks
        byte[] A = new byte[8];
        System.arraycopy(encrypted, 0, A, 0, 8); 
        // N excludes the leading check block, so a 24-byte input gives N=2 data blocks.
        int N = encrypted.length/8 - 1;
        byte[] R = new byte[encrypted.length - 8];
        System.arraycopy(encrypted, 8, R, 0, R.length); 
        
        byte[] tBytes = new byte[8];
        byte[] tmp = new byte[16];
        // Runs the wrap steps backwards, with t from 6*N down to 1 (12 to 1 for N=2): XOR t into
        // A, decrypt A together with the R block, then split the result into the new A and that R
        // block.
        for (int j=5; j>=0; j--) {
            for (int i = N; i >= 1; i--) {
                int t = i + j*N;
                int2array(t, tBytes);
                for (int k=0; k<8; k++) {
                    int tt = tBytes[k] & 0xFF;
                    int a = A[k] & 0xFF;
                    tmp[k] = (byte)(tt ^ a);
                }
                System.arraycopy(R, 8*(i-1), tmp, 8, 8);
                cipher.init(Cipher.DECRYPT_MODE, key);
                B1 = cipher.doFinal(tmp);
                System.arraycopy(B1, 0, A, 0, 8);
                System.arraycopy(B1, 8, R, 8*(i-1), 8);
            }
        }
        // After all steps A must equal the initial value again; any other value means a wrong key
        // or altered data.
        for (int i = 0; i < 8; i++) {
            if (A[i] != (byte)0xA6)
                throw new InvalidKeyException("Invalid A");
        }
        // Returns a copy of R, the unwrapped key bytes, whose length is the input length minus 8.
        byte[] P = new byte[R.length]; 
        System.arraycopy(R, 0, P, 0, R.length);
        return P;
    }

    public Key unwrap(Key key, byte[] encrypted, AlgorithmMethod algo)
            throws InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        byte[] keybytes = unwrap(key, encrypted);
        // Maps the given method's algorithm identifier to a name, and genKey builds a Key from the
        // unwrapped bytes with it.
        String algoName = Utils.mapAlgorithm(algo.getAlgorithm());
        return genKey(keybytes, algoName);
    }

}
