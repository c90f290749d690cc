package com.ibm.collaboration.realtime.notes.exception;

public class LotusNotesException
	extends Exception {
    private static final long serialVersionUID = 1L;
	private int errorCode = -1;
	private Object errorObject = null;
	public static final int LOTUS_NOTES_CANNOT_BE_LOADED = 1;
	public static final int LOTUS_NOTES_SESSION_CANNOT_BE_LOADED = 2;
	public static final int LOTUS_NOTES_VERSION_CANNOT_BE_IDENTIFIED = 3;

 	/**
 	* Empty constructor.
 	*/
 	public LotusNotesException() {
  		super();
 	}

 	/**
 	 * Short cut constructor.
  	 */
 	public LotusNotesException(String msg) {
  		super(msg);
 	}


 	/**
 	 * Constructor which takes an error code as well.
  	 */
 	public LotusNotesException(String msg, int code) {
  		super(msg);
  		setErrorCode(code);
 	}

 	/**
  	 * Constructor which takes an error code as well and an object
  	 */
 	public LotusNotesException(String msg, int code, Object obj) {
  		super(msg);
  		setErrorCode(code);
  		setErrorObject(obj);
 	}

 	public int getErrorCode() {
  		return errorCode;
 	}

 	public Object getErrorObject() {
  		return errorObject;
 	}

 	public void setErrorCode(int errorCode) {
  		this.errorCode = errorCode;
 	}

 	public void setErrorObject(Object errorObject) {
  		this.errorObject = errorObject;
 	}
}
