/*
 * Carries a registration action: the constructor sets the type to registration, and the proxy
 * address, request URI, device URI and expiry time are filled in afterwards through setters.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

public class CallAction_Registration extends CallAction {
	public static final int Result_Failed = 0;
	public static final int Result_Successed = 1;
	
	/**
	 * Expiry starts at -1 and each address or URI starts as null until set, so a reader must
	 * expect both values.
	 */
	private int expireTime = -1;
	private String proxyServerAddress = null;
	private String requestURI = null;
	private String deviceURI = null;	
	
    public CallAction_Registration() {
		super();
    	setActionType(CallAction.CallAction_Registration);
	}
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
	public String getDeviceURI() {
		return deviceURI;
	}
	public void setDeviceURI(String deviceURI) {
		this.deviceURI = deviceURI;
	}      
}
