/*
 * Reports a failed remote collection, with an integer failure code, the user name and host used,
 * and optionally a catalog and key naming a message. getAuthFailureMessage builds text from
 * Messages only for the authorization-failure and not-root codes, set through the four-argument
 * constructor or setFailureCode.
 */
package com.ibm.esupport.autopd.core;

import com.ibm.esupport.autopd.core.nls.Messages;

public class RemoteCollectionException extends AutoPDEsupportException {
	public static int AUTHORIZATION_FAILLURE = 1;
	public static int NOT_ROOT = 2;
	public static int SESSION_ACTIVE = 3;
	public static int INVALID_SESSION = 4;
	
	
	private int failureCode = 0;
	private String message = null;
	private String messageCatalog = null;
	private String key = null;
	
	private String username = "";
	private String host="";
	
	private static final long serialVersionUID = -4318506893298314993L;

	public RemoteCollectionException(){
		super();
	}
	
	public RemoteCollectionException(Exception e){
		super(e);
	}
	
	public RemoteCollectionException(String message) {
		super(message);
		this.message = message;
	}
	
	public RemoteCollectionException(String message, Throwable throwable) {
		super(message,throwable);
	}
	
	public RemoteCollectionException(String message, int failureCode, String username, String host) {
		super(message);
		this.failureCode = failureCode;
		this.username = username;
		this.host = host;
		this.message = message;
	}
	
	public RemoteCollectionException(String message, String messageCatalog, String key) {
		super(message);
		this.messageCatalog = messageCatalog;
		this.key = key;
	}

	public int getFailureCode(){
		return failureCode;
	}
	
	public void setFailureCode(int failureCode){
		this.failureCode = failureCode;
	}
	
	/**
	 * Overrides Throwable's message and returns only this field, which the one-string and
	 * four-argument constructors and setMessage fill; the other constructors leave it null even
	 * when given text.
	 */
	public String getMessage(){
		return message;
	}
	
	public void setMessage(String message){
		this.message = message;
	}

	public String getKey(){
		return key;
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public String getMessageCatalog(){
		return messageCatalog;
	}
	
	public void setMessageCatalog(String messageCatalog){
		this.messageCatalog = messageCatalog;
	}
	
	/**
	 * Stores its argument in host, the second value bound into the failure messages.
	 */
	public void setPort(String host){
		this.host = host;
	}
	
	public void setUsername(String username){
		this.username = username;
	}
	
	public String getAuthFailureMessage(){
		String message = "";
		// Only codes 1 and 2 produce text; the default 0, SESSION_ACTIVE (3) or INVALID_SESSION
		// (4) fall through to the empty string.
		if(failureCode == AUTHORIZATION_FAILLURE){
			message = Messages.bind(Messages.E_AUTH_FAILED,username,host);
		}else if (failureCode == NOT_ROOT){
			message = Messages.bind(Messages.E_NOT_ROOT, username, host);
		}
		return message;
	}
}
