/*
 * Checked exception for the key manager that can carry a major code, a minor code with its
 * message, and a cause. A major code indexes majorMessageKeys, and the major-code constructors
 * look up its text in the shared MessageCatalog. The cause is kept in its own field as well as in
 * Throwable, and toString appends it after a separator.
 */
package com.ibm.keymanager;

import com.ibm.keymanager.i18n.MessageCatalog;

public class KeyManagerException extends Exception {
	private static final long serialVersionUID = 4891645721626733452L;
	public static final MessageCatalog epr = MessageCatalog.getInstance();
	private static final String[] majorMessageKeys= {
		""			// index 0 is unused, major codes start at 1
	,	KeyManagerException.decodeString(KeyManagerException.decodeChars(""))
	,	KeyManagerException.decodeString(KeyManagerException.decodeChars(""))
	};
	public static final int TEST_MESSAGE = 1;
	public static final int LOGIC_COMPONENT_ERR = 2;

	private final static int LAST_MAJOR_CODE = 200;
	private Throwable exc;
	private int major = TEST_MESSAGE;
	private int minor = 0;
	private String minorMessage;
	private String majorString;
	private static String causeSeparator = KeyManagerException.decodeString(KeyManagerException.decodeChars(""));
	
	public KeyManagerException() {
		super();
	}

	/**
	 * Codes outside 1 to LAST_MAJOR_CODE are ignored, so major stays TEST_MESSAGE. Example: new
	 * KeyManagerException(0) keeps major 1 and looks up that entry's text.
	 */
	public KeyManagerException(int majorKey) {
		super();
		if (majorKey > 0 && majorKey <= LAST_MAJOR_CODE)
			major = majorKey;
		setMajorString();
	}

	public KeyManagerException(int majorKey, int minorKey, String minorMessage) {
		super(minorMessage);
		if (majorKey > 0 && majorKey <= LAST_MAJOR_CODE)
			major = majorKey;
		minor = minorKey;
		this.minorMessage = minorMessage;
		setMajorString();
	}

	public KeyManagerException(String s) {
		super(s);
	}

	/**
	 * When translate is true, s is a catalog key rather than the message itself.
	 */
	public KeyManagerException(String s, boolean translate) {
		super(translate ? epr.getMessage(s) : s);
	}
	
	public KeyManagerException(byte[] b, String s) {
	}

	/**
	 * A null cause is skipped, so the cause stays unset.
	 */
	public KeyManagerException(String s, Throwable e) {
		super(s);
		if (e != null)
			initCause(e);
	}
	
	public KeyManagerException(Throwable e) {
		super();
		initCause(e);
	}
	
	public int getMajor() {
		return major;
	}

	public String getMajorString() {
		return majorString;
	}

	public int getMinor() {
		return minor;
	}

	private void setMajorString() {
		majorString = getString(major);
	}
	
	private String getString(int key) {
		return epr.getMessage(majorMessageKeys[key]);
	}
	
	/**
	 * Changes only the fields; getMessage keeps the text given at construction.
	 */
	public void setMinor(int minor, String minorMessage) {
		this.minor = minor;
		this.minorMessage = minorMessage;
	}

	public Throwable getCause() {
		return exc;
	}

	/**
	 * Throwable.initCause still rejects a second cause or a self-cause before exc is set; getCause
	 * and toString read exc.
	 */
	public Throwable initCause(Throwable cause) {
		super.initCause(cause);
		exc = cause;
		return this;
	}

	public String toString() {
		String s = super.toString();
		if (exc != null
		&&	exc != this) {
			s += causeSeparator + exc.toString() + "";
		}
		return s;
	}
	
	
	
	// single-character strings get their first char masked before decoding
	private static char[] decodeChars(String str) {
		char charz[] = str.toCharArray();
		int length;
		do {
			length = charz.length;
			if(length >= 2)
				return charz;
		} while(length == 0);
		// This class masks with 0x34, so a one-char input flips with 0x34 here, then with 32 at
		// position 0 below.
		charz[0] ^= 0x34;
		return charz;
	}

	// XOR with a repeating five-value key
	private static String decodeString(char[] data) {
		// Each char is XORed in place with the key value for its position modulo 5.
		for(int i = 0, n = data.length; i < n; i++) {
		    int j = 0;

		    switch(i%5) {
			case 0: j = 32; break;
			case 1: j = 38; break;
			case 2: j = 13; break;
			case 3: j = 105; break;
			default: j = 52; break;
		    }

		    do data[i] ^= j; while(false);
		}
		return (new String(data)).intern();
	}
}
