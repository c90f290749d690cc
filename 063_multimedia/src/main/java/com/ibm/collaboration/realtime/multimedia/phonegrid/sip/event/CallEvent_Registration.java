/*
 * Reports the outcome of a registration: the constructor sets the type to registration, and the
 * proxy address, request URI, device URI, expiry time and result are each filled in through
 * setters.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

/*
 * Sip Registration Event 
 * CallEvent_Registration
 */
public class CallEvent_Registration extends CallEvent {
	public static final int Result_Failed = 0;
	public static final int Result_Successed = 1;
	
	public CallEvent_Registration() {
		super();
    	setEventType(CallEvent.CallEvent_Registration);
	}
	
	private int expireTime = -1;
	private String proxyServerAddress = null;
	private String requestURI = null;
	private String deviceURI = null;
	/**
	 * Result starts at 0, the failed code, so an event whose result is never set reads as failed;
	 * expiry likewise starts at -1.
	 */
	private int result = Result_Failed;
	
	public void setProxyServerAddress(String registerServerAddress) {
		proxyServerAddress = registerServerAddress;
	}
	public String getProxyServerAddress() {
		return proxyServerAddress;
	}
	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}	
	public int getExpireTime() {
		return expireTime;
	}
	public void setRequestURI(String regAddress) {
		requestURI = regAddress;
	}
	public String getRequestURI() {
		return requestURI;
	}	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getDeviceURI() {
		return deviceURI;
	}
	public void setDeviceURI(String deviceURI) {
		this.deviceURI = deviceURI;
	}    
}
