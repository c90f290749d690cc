package com.ibm.collaboration.realtime.pubsub.eventbroker.security;

import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.text.MessageFormat;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * This class is used to encrypt and decrypt content on behalf of a particular resource.
 * The keys for encryption and decryption are retrieved from the server using a user's credentials.
 * A given resourceType is used to retrieve the appropriate key for a resourceType/resourceName combination.
 *
 *
 */
public abstract class  EncryptionInfo
{

    private static final Logger s_logger = Logger.getLogger(EncryptionInfo.class.getName());

    private static final ResourceBundle bundle =
            PropertyResourceBundle.getBundle("com.ibm.collaboration.realtime.pubsub.eventbroker.security.Security");
    private static final long ENCRYTPION_KEY_RETRIEVAL_MAX_INTERVAL = 7200000L;// two hours
    private String type; // advanced server resource type to retrieve encryption key i.e. 'chatroom'.
    private String userId; // User that will encrypt or decrypt messages
    private String password;
    // The most recently retrieved key and encryption key. The previous encryption key is needed in order to decrypt older messages, after the key has been changed.
    private Key currentKey;
    private Key previousKey;
    private String communityName;
    private long timeKeyWasLastSet = 0L;

    /**
     * A resource type and name is associated to with a collaboration resource such as a chat room or a file etc.
     * The community name and type are used to retrieve an encryption key from the server.
     *
     * @param communityName The community whose encryption key will be used.
     * @param userId The user id, used to retrieve the key
     * @param password
     */
    public EncryptionInfo(String communityName, String type, String userId, String password)
    {
        this.type = type;
        this.userId = userId;
        this.password = password;
        this.communityName = communityName;
        // See if we have an encryption key for this resource.
        setCurrentKey(retrieveEncryptionKey(communityName, type, userId, password));

    }

    /**
     * Get the current key, if the key has expired then it will be refreshed.
     * @return
     */
    public Key getCurrentKey() {
        if((System.currentTimeMillis() - getTimeKeyWasLastSet()) > ENCRYTPION_KEY_RETRIEVAL_MAX_INTERVAL) {
          // The key is out of date, refresh it.
          setCurrentKey(retrieveEncryptionKey(communityName,type,userId,password));
        }
        return currentKey;
    }

    /**
     * Get the previous key, if the key has expired then it will be refreshed.
     * @return
     */
    public Key getPreviousKey() {
        if((System.currentTimeMillis() - getTimeKeyWasLastSet()) > ENCRYTPION_KEY_RETRIEVAL_MAX_INTERVAL) {
          // The key is out of date, refresh it.
          setCurrentKey(retrieveEncryptionKey(communityName,type,userId,password));
        }
        return previousKey;
    }

    public long getTimeKeyWasLastSet() {
      return timeKeyWasLastSet;
    }

    /**
     * Encrypt the given data using the current key. The current key can be updated during calls to this method.
     * @param data
     * @return
     */
    public EncryptedData encrypt(byte[] data)
    {
        Key key = null;
        EncryptedData encrypted = null;

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.entering(EncryptionInfo.class.getName(), "encrypt", new Integer(data.length));
        }

        key = getCurrentKey();
        encrypted = new EncryptedData(data, key);

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.exiting(EncryptionInfo.class.getName(), "encrypt", encrypted);
        }

        return encrypted;
    }

    /**
     * Decrypt the given data item. An attempt to decrypt an older message will be made if decrypting with the current key fails.
     * If attempts to decrypt with the current and previous key both fail, then a new key will be fetched, which will be used
     * to attempt to decrypt the message. Note that this might result in a key being fetched from the server.
     * @param encrypted
     *
     * @return the decrypted data. If decrypting with the current key fails, an attempt is made to decrypt with
     *         the previous key.
     * @throws EncryptionException Thrown if the message could not be decrypted
     */
    public byte[] decrypt(EncryptedData encrypted) throws EncryptionException
    {
        // Keep the key as a local variable for as long as possible, in case we need to fetch a new one, we don't
        // corrupt any current encryption which will need to use the old key.
        Key key = null;
        byte[] decrypted = null;
        boolean key_valid = false;

        if (s_logger.isLoggable(Level.FINER))
        {
                s_logger.entering(EncryptionInfo.class.getName(), "decrypt", encrypted);
        }

        key = getCurrentKey();
        key_valid =  encrypted.checkMac(key);

        if (key_valid)
        {
            // Good, MAC matches. Decrypt with current key
            decrypted = encrypted.getDecryptedData(key);
        }
        else
        {
            // The current key didn't work, try old key if we have one.
            // Note that a MAC can fail to match in two ways: either the key has changed,
            // or someone has tampered with the message.
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.fine("Decryption with current key failed for community " + this.communityName);
            }

            key = this.getPreviousKey();

            if (key != null)
            {
                key_valid = encrypted.checkMac(key);
            }

            if (key_valid)
            {
                // Good, MAC matches. Decrypt with old key
                decrypted = encrypted.getDecryptedData(key);
            }
            else
            {
                // Trying the old key didn't work either. Retrieve a new key, and try with that.
                if (s_logger.isLoggable(Level.FINE))
                {
                    s_logger.fine("Decryption with previous key failed for community " + this.communityName);
                }

                setCurrentKey(retrieveEncryptionKey(communityName, type, userId, password));

                key = this.getCurrentKey();
                key_valid = encrypted.checkMac(key);

                if (key_valid)
                {
                    // Good, MAC now matches. Decrypt with new key
                    decrypted = encrypted.getDecryptedData(key);
                }
                else
                {
                    // All keys tried, but this message is no good. Either it's been tampered with, or the keys,
                    // which we've already tried, are wrong.
                    if (s_logger.isLoggable(Level.INFO))
                    {
                        s_logger.info("Decryption of message for community " + this.communityName +
                        " failed. The message may have been tampered with.");
                    }
                    throw new EncryptionException("Decryption of message for community " + this.communityName +
                        " failed. The message may have been tampered with.");
                }
            }
        }

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.exiting(EncryptionInfo.class.getName(), "encrypt", new Integer(decrypted.length));
        }

        return decrypted;
    }

    /**
     * Set the current key.
     */
    private void setCurrentKey(Key newKey) {
      if(newKey != null) { // If we get a failure we don't update anything.
        if (!newKey.equals(this.currentKey)) {
          this.previousKey = this.currentKey;
          this.currentKey = newKey;
        }
        this.timeKeyWasLastSet = System.currentTimeMillis();
      } else {
        this.timeKeyWasLastSet = 0L;
      }
    }

    /**
     * Get an encryption key from the server.
     *
     * @param communityName
     * @param userId User the key is retrieved for.
     * @param password
     * @return the fetched encryption key, or null if it failed.
     */
    private static Key retrieveEncryptionKey(String communityName, String type,
                                              String userId, String password)
    {
        Key key = null;
        GetMethod meth = null;
        KeyRequestResponseHandler handler = null;

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.entering(EncryptionInfo.class.getName(), "retrieveEncryptionKey", new Object[]{communityName, userId});
        }

        try
        {
            // The URL is built from the advanced server base URL, the resource type and the
            // base-64 encoded community name.
            String guid = new String (Base64.encodeBase64(communityName.getBytes("UTF-8")), "ASCII");
            // Replace characters that are unsafe in URLs with safe ones.
            guid = guid.replace('/','_').replace("+","%23");
            Object[] targetArgs = {HTTPUtils.getAdvancedServerBaseUrl(),type, guid};
            String msgText = bundle.getString("encryptionKeyRetrievalURL");
            String infoMessage = MessageFormat.format(msgText, targetArgs);

            meth = new GetMethod(infoMessage);
            meth.setRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

            meth.setFollowRedirects(true);
            if (s_logger.isLoggable(Level.FINEST))
                s_logger.fine("Invoking " + infoMessage + " to retrieve encryption key for "+type+" '" + communityName +
                                "' for user " + userId);

            // Execute the GET request to retrieve a key from the server.
            // Handle possible error conditions in the processResponse method
            // of the handler.
            HttpClientManager httpmgr = HTTPUtils.getHttpClient();
            handler = new KeyRequestResponseHandler(communityName);
            httpmgr.execMethod(meth, handler);
            key = handler.getKey();
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 encoding will be supported.
        }

        if (s_logger.isLoggable(Level.FINER))
        {
            s_logger.exiting(EncryptionInfo.class.getName(), "retrieveEncryptionKey", key);
        }

        return key;
    }

    /**
     * Response handler, to determine what to extract from the server's response.
     */
    private static class KeyRequestResponseHandler implements ResponseHandler
    {
        private Key key;
        private String communityName;

        public KeyRequestResponseHandler(String communityName)
        {
            this.communityName = communityName;
        }

        public void processResponse(int status, HttpMethod meth)
        {
            if (s_logger.isLoggable(Level.FINER))
            {
                s_logger.entering(KeyRequestResponseHandler.class.getName(), "processResponse", new Integer(status));
            }

            switch (status)
            {
                case 200:
                {
                    // HTTP success.
                    BufferedReader error_reader = null;

                    try
                    {
                        String line = null;

                        error_reader = new BufferedReader(new InputStreamReader(meth.getResponseBodyAsStream()));

                        while ((line = error_reader.readLine()) != null)
                        {
                            if (line.equals("<key>"))
                            {
                                // Keys are wrapped in <key> </key>. So when we find the start tag we know the key is next.
                                // This routine will throw away the end tag.
                                String key64 = error_reader.readLine();
                                byte[] key_bytes = Base64.decodeBase64(key64.getBytes("ASCII"));
                                key = new SecretKeySpec(key_bytes, EncryptedData.BCSKEYS_DEFAULT_CIPHER_ALGORITHM);
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        s_logger.throwing(EncryptionInfo.class.getName(), "RetrieveEncryptionKey", e);
                    }
                    finally
                    {
                        try
                        {
                            if (error_reader != null)
                            {
                                error_reader.close();
                            }
                        }
                        catch (IOException e)
                        {
                            // If there's a problem closing the stream, either it isn't open, or we couldn't close it
                        }
                    }

                    if (s_logger.isLoggable(Level.FINE))
                    {
                        s_logger.fine("Retrieved encryption key " + this.key + " for community '" + this.communityName + "'.");
                    }
                    break;
                }
                case 403:
                    // Wrong user / pass
                    if (s_logger.isLoggable(Level.SEVERE))
                    {
                        s_logger.severe("Cannot retrieve encryption key for community '" + this.communityName + "': wrong user id / password.");
                    }
                    break;

                case 500:
                    // Some kind of server error
                    if (s_logger.isLoggable(Level.SEVERE))
                    {
                        s_logger.severe("Cannot retrieve encryption key for community '" + this.communityName + "': server error.");
                    }
                    break;

                default:
                    // Oh dear, some other error. Log the HTTP status code.
                    if (s_logger.isLoggable(Level.SEVERE))
                    {
                        s_logger.severe("Cannot retrieve encryption key for community '" + this.communityName + "': " + status + ".");
                    }
                    break;
            }

            if (s_logger.isLoggable(Level.FINER))
            {
                s_logger.exiting(KeyRequestResponseHandler.class.getName(), "processResponse");
            }
        }

        public Key getKey()
        {
            return this.key;
        }
    }
}
