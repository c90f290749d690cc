package com.ibm.collaboration.realtime.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An object that wraps an opaque data and an id to be associated
 * with the data to be persisted. This class is created by the client and used     
 * by the service.
 */
public class StorageItem {

    /**
     * The array is kept and returned without copying, so later changes by the caller show through.
     * The getters below need a non-null value.
     */
    private final int key;
    private final byte[] value;

    private static final Logger logger = Logger.getLogger(StorageItem.class.getPackage().getName());
    
    /**
     * Wrapper used for client to pass application storage data to StorageService 
     * @param key, the handle to the content that is passed
     */
	public StorageItem(int key, byte[] value) {
        super();
        this.key = key;
        this.value = value;
    }

	/**
	 * 
	 * @return the key of the item
	 */
	public int getKey() {
		return key;
	}
	
	/**
	 * 
	 * @return the raw value of the item
	 */
    public byte[] getValue() {
        return value;
    }
    
    /**
     * 
     * @return the string representation of the UTF-8 encoded byte array of the item.
     */
    public String getValueAsUTFString(){
        String s = null;
        try {
            // If UTF8 is not supported, this falls back to the platform default charset.
            s = new String(value, "UTF8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        	s = new String(value);
        }
        return s;
    }

    /**
     * True only when the decoded int is exactly 1.
     */
    public boolean getBoolean() {
        return (getInt() == 1);
    }

    /**
     * 
     * @return the value interpreted as an int. Assume the value contains valid
     * Java data in network byte order.
     */
    public int getInt(){
        // Short arrays are zero-padded at the front. For example, {0x01, 0x02} becomes {0, 0, 1,
        // 2}, which reads as 258. An empty array reads as 0. Longer arrays use only their first
        // four bytes.
        byte[] b = null;

        //assume the byte array can be interpreted as an int and in
        //network byte order. If the array is not 4 bytes, pad it with
        //zeros at the front of the array. If the array is larger than
        //four, ignore trailing bytes (network byte order).
        if (value.length < 4) {
            int pad = 4 - value.length;
            int j = 0;
            b = new byte[4];
            for (int i=0; i < pad; i++) {
                b[i] = 0;
            }
            for (int i=pad; i < 4; i++) {
                b[i] = value[j++];
            }
        } else {
            b = value;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(b);
        DataInputStream dis = new DataInputStream(bis);
        int i = Integer.MIN_VALUE;
        try {
            i = dis.readInt();
        } catch (IOException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
        return i;
    }

    /**
     * Expects the DataOutput.writeUTF layout: a two-byte length followed by modified UTF-8.
     * Returns null when the bytes do not match that layout.
     */
    public String getString(){
        ByteArrayInputStream bis = new ByteArrayInputStream(value);
        DataInputStream dis = new DataInputStream(bis);
        String s = null;
        try {
            s = dis.readUTF();
        } catch (IOException e) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, e.getMessage(), e);
        }
        return s;
    }

    /**
     * Uses the platform default charset, unlike getValueAsUTFString.
     */
    public String toString() {
    	return new String(value);
    }
}
