package com.ibm.collaboration.realtime.pubsub.eventbroker.security;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

/**
 * Encrypted data item. Encrypted data item is immutable.
 *
 */
public class EncryptedData
{
    // Default MAC algorithm to be used for calculating signatures.
    public static final String BCSKEYS_DEFAULT_MAC_ALGORITHM = "HmacSHA1";
    // Default cipher algorithm to be used for crypting messages.
    public static final String BCSKEYS_DEFAULT_CIPHER_ALGORITHM = "AES";

    private static final Logger s_logger = Logger.getLogger(EncryptedData.class.getName());

    private byte[] data;
    private String signature;

    /**
     * Create a new encrypted data item, by encrypting data with a key.
     * A MAC is also calculated, and this can be retrieved using getMac().
     *
     * @param data Data to be encrypted.
     * @param key key to be used for performing the encryption.
     */
    public EncryptedData(byte[] data, Key key)
    {
        this.data      = encrypt(data, key);
        this.signature = generateMac(this.data, key);
    }

    /**
     * Construct an encrypted data item from data which has already been encrypted, and its MAC.
     * (i.e. data the getData() has been called on).
     * @param data
     * @param signature
     */
    public EncryptedData(byte[] data, String signature)
    {
        this.data      = data;
        this.signature = signature;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public byte[] getDecryptedData(Key key)
    {
        return decrypt(this.data, key);
    }

    public String getMac()
    {
        return this.signature;
    }

    public boolean checkMac(Key key)
    {
        return checkMac(this.data, this.signature, key);
    }

    @Override
    public String toString()
    {
        // Just output sufficient information for the message to make some kind of sense,
        // without dumping out the entire data.
        return new StringBuilder().append(data.length)
                                  .append(" bytes of data. MAC: ")
                                  .append(signature)
                                  .toString();
    }

    /**
     * Encrypt the given data with the given key.
     * @param data
     * @param key
     * @return the encrypted data
     */
    private static byte[] encrypt(byte[] data, Key key)
    {
        byte[] result = null;

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.entering(EncryptedData.class.getName(), "encrypt", new Object[]{new Integer(data.length), key});
        }

        try
        {
            Cipher cipher = Cipher.getInstance(BCSKEYS_DEFAULT_CIPHER_ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, key);
            result = cipher.doFinal(data);
        }
        catch (NoSuchAlgorithmException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "encrypt", e);
            }
        }
        catch (NoSuchPaddingException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "encrypt", e);
            }
        }
        catch (InvalidKeyException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "encrypt", e);
            }
        }
        catch (IllegalStateException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "encrypt", e);
            }
        }
        catch (IllegalBlockSizeException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "encrypt", e);
            }
        }
        catch (BadPaddingException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "encrypt", e);
            }
        }

        if (result == null)
        {
            throw new IllegalStateException("Encryption failed");
        }

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.exiting(EncryptedData.class.getName(), "encrypt", new Object[]{new Integer(result.length)});
        }

        return result;
    }

    /**
     * Decrypt the given data with the given key.
     * @param data
     * @param key
     * @return the decrypted data.
     */
    private static byte[] decrypt(byte[] data, Key key)
    {
        byte[] result = null;

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.entering(EncryptedData.class.getName(), "decrypt", new Object[]{new Integer(data.length), key});
        }

        try
        {
            Cipher cipher = Cipher.getInstance(BCSKEYS_DEFAULT_CIPHER_ALGORITHM);

            cipher.init(Cipher.DECRYPT_MODE, key);
            result = cipher.doFinal(data);
        }
        catch (NoSuchAlgorithmException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "decrypt", e);
            }
        }
        catch (NoSuchPaddingException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "decrypt", e);
            }
        }
        catch (InvalidKeyException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "decrypt", e);
            }
        }
        catch (IllegalStateException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "decrypt", e);
            }
        }
        catch (IllegalBlockSizeException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "decrypt", e);
            }
        }
        catch (BadPaddingException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "decrypt", e);
            }
        }

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.exiting(EncryptedData.class.getName(), "decrypt", new Object[]{result == null ? null : new Integer(result.length)});
        }

        return result;
    }

    /**
     * Get a MAC for the given piece of data.
     * @param data the data to fetch a MAC for.
     * @param key key to use in the calculation
     * @return the MAC, or null if no MAC could be calculated.
     */
    private static String generateMac(byte[] data, Key key)
    {
        String result = null;

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.exiting(EncryptedData.class.getName(), "getMac", new Object[]{new Integer(data.length), key});
        }

        try
        {
            Mac mac = Mac.getInstance(BCSKEYS_DEFAULT_MAC_ALGORITHM);
            mac.init(key);

            // Convert bytes to hex.
            result = bytesToString(mac.doFinal(data));
        }
        catch (NoSuchAlgorithmException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "getMac", e);
            }
        }
        catch (InvalidKeyException e)
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.throwing(EncryptedData.class.getName(), "getMac", e);
            }
        }

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.exiting(EncryptedData.class.getName(), "getMac", result);
        }

        return result;
    }

    /**
     * Get a MAC for the given piece of data, and check if it matches a given value.
     * @param data the data to fetch a MAC for.
     * @param mac MAC to compare the calculated MAC against.
     * @param key key to use in the calculation
     * @return whether the MAC matches the given MAC.
     */
    private static boolean checkMac(byte[] data, String mac, Key key)
    {
        String generated = generateMac(data, key);
        return generated != null && generated.equals(mac);
    }

    /**
     * Convert a byte array to a hex string.
     * @param bytes an arbitrary array of bytes to convert into a string
     * @return hex string
     */
    private static String bytesToString(byte[] bytes)
    {
        // Convert bytes to hex.
        StringBuffer hex_string = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
                hex_string.append(Integer.toHexString((bytes[i] & 0xf0) >> 4));
                hex_string.append(Integer.toHexString(bytes[i] & 0x0f));
        }
        return hex_string.toString();
    }

}
