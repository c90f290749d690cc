/*
 * Configures a cloud meeting server, reusing the on-premise constructor and forcing use of a login
 * module. The generated module gets an authentication URL derived from the server's domain, plus
 * the full server URL and the login user name.
 */
package com.ibm.rtc.meetings.util;

import com.ibm.rtccore.connection.credentials.LoginModule;
import com.ibm.rtccore.connection.credentials.SmartcloudBasicLoginModule;

import java.util.Map;

public class SmartCloudMeetingServerConfig 
extends OnPremiseMeetingServerConfig {

	
	
	public static final String DEFAULT_PROTOCOL_HTTPS 			 = "https://";
	public static final String DEFAULT_TFIM_SERVER 			 = "apps";	
	public static final String DEFAULT_MEETING_SERVER_HOSTNAME   = "stmeetings";
	public static final String DEFAULT_IM_SERVER_HOSTNAME 	     = "im";
	
	public static final String KEY_AUTH_TYPE = "authenticationType"; 
	public static final String VAL_AUTH_BASIC = "basicAuthentication";
	public static final String VAL_AUTH_SAML = "samlAuthentication";
			
	public SmartCloudMeetingServerConfig(final Map<String, String> map,
			                            final boolean convertToPlainText) {
		super(map, convertToPlainText);
		
	}
	
	@Override
	public boolean shouldUseLoginModule(){
		return true;
	}
	
	@Override
	public boolean isSmartcloudMeetingServer(){
		return true;
	}
	
	@Override
	public LoginModule generateLoginModule(){
		LoginModule loginModule = null;
		// The cast is needed because setUserName is called on the concrete module type.
		loginModule = new SmartcloudBasicLoginModule(getTfimUrl(), getFullyQualifiedServerUrl());
		((SmartcloudBasicLoginModule) loginModule).setUserName(getLoginUserName());
		
		return loginModule;
	}
	
	
	
	/**
	 * Returned the populated tfim url for the smartcloud server
	 */
	private String getTfimUrl(){
		String tfimURL = null;
		String meetingServerHostname = this.getHostName();
		// get the domain, which is everything from the first occurrence of a period on
		meetingServerHostname = meetingServerHostname.substring(meetingServerHostname.indexOf("."));
		
		StringBuffer tfimString = new StringBuffer();
		tfimString.append(DEFAULT_PROTOCOL_HTTPS);
		tfimString.append(DEFAULT_TFIM_SERVER);		
		tfimString.append(meetingServerHostname);
		tfimURL = tfimString.toString();
		
		return tfimURL;
	}

	
}
