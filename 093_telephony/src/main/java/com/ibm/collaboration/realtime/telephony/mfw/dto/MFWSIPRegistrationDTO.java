/*
 * Holds the settings for one SIP registration as plain mutable fields: account and proxy identity,
 * credentials, RTP port ranges, ICE and TURN parameters for signalling and for media, HTTP proxy
 * connection settings, TLS options and codec preferences. Most values are kept as text, numbers
 * and flags included; the boolean fields have a setter and a getter that renders "true" or
 * "false", and most also have a boolean getter. Equality and hashing rest on proxyUserName alone,
 * compared without regard to case, so an instance stands for one proxy user in hash-based
 * collections. toString prints most fields for logging and either masks credential values or
 * leaves them out. No setter checks or converts its input, and the setters can be called in any
 * order.
 */
package com.ibm.collaboration.realtime.telephony.mfw.dto;

public class MFWSIPRegistrationDTO {

	/**
	 * These identity fields and localIPAddress start as empty strings rather than null, so reading
	 * one before its setter runs yields "", and equals can call a method on proxyUserName on a new
	 * instance.
	 */
	private String authUserName = "";
	private String proxyUserName = "";
	private String userName = "";
	private String proxyAddress = "";
	private String domainName = "";
	/**
	 * The password is held twice, as text and as raw bytes; the two fields are set independently
	 * and nothing here keeps them in step, and neither is printed by toString.
	 */
	private String authPassword;
	private byte[]  authPasswordBytes;	
	/**
	 * authTokens, like authorizationString below, never appears in toString.
	 */
	private String authTokens;
	private String regId;
	/**
	 * callId is the only field with a preset non-empty value, so every new instance carries the
	 * same call id until setCallId replaces it.
	 */
	private String callId = "121321";
	private String localIPAddress = "";
	private String authorizationString = "";

	/**
	 * Port range bounds are stored as text; nothing here parses them or checks that a start value
	 * lies below its end value.
	 */
	private String startRTPAudioPort;
	private String endRTPAudioPort;
	private String startRTPVideoPort;
	private String endRTPVideoPort;

	/**
	 * These fields use leading capitals, so their setters take differently named parameters and
	 * assign without "this".
	 */
	private String SIPListeningPort;
	private String SIPTransportProtocol;

	private String encryptionType;

	/**
	 * iceUserName and iceUserPassword are left out of toString, unlike the ICE server and timing
	 * fields that follow.
	 */
	private String iceUserName;
	private String iceUserPassword;
	private String iceTcpServer;
	private String iceUdpServer;
	/**
	 * The signalling ICE flags are strings, while the media ICE flags further down are booleans
	 * with both boolean and text getters.
	 */
	private String iceEnable;
	private String iceAuthTokenEnable;
	private String iceRto;
	private String iceRc;
	private String iceRm;
	private String turnUdpPort;
	private String turnTcpPort;
	private String turnAcceptTcp;

	private String communityId;

	/**
	 * This one field is read and written through two accessor pairs whose names differ only in the
	 * case of the leading "s".
	 */
	private String sIPRegistrationExpirationInterval;

	/**
	 * Both anonymous credentials are printed by toString only through mask.
	 */
	private String anonymousTokenCred;
	private String anonymousCred;

	private String lprEnable;
	private String enableSVC;
	private String lineRate;

	/**
	 * TLSAutoCertAccept starts as the text "false", so a reader sees "false" rather than null
	 * until it is set.
	 */
	private String TLSCertPath = "";
	private String TLSAutoCertAccept = "false";
	private String videoCodecPreferenceList;
	private String audioCodecPreferenceList;

	// HTTP connectivity settings
	private String  hcEnableHttpConnect ;
	private String  hcIsPACEnabled ;
	private String  hcPACFileURL ;
	private String  hcConnectionType ;
	private String  hcProxyHost ;
	private String  hcProxyPort ;
	private String  hcProxyUserName ;
	private String  hcProxyPassword ;

	//Annexb
	private String annexbEnable = Boolean.FALSE.toString().toLowerCase();


	/**
	 * Primitive booleans start as false; SAMLAuthtehticationToken, unlike the flag, is masked in
	 * toString.
	 */
	private boolean isSUTRegistration;
	private boolean SAMLAuthtehticationEnabled;
	private String SAMLAuthtehticationToken;

	private String clientSIPProxyHost;
	private String clientSIPProxyPort;
	private String clientSIPProxyTransport;
	
	// Media ICE settings
	private String mediaIceTcpServer;
	private String mediaIceUdpServer;
	private String mediaIceTlsServer;
	/**
	 * Each media flag has a boolean getter and a getter that gives its text form; the setters
	 * accept only booleans.
	 */
	private boolean mediaIceEnable;
	private boolean mediaIceAuthTokenEnable;
	private String mediaIceRto;
	private String mediaIceRc;
	private String mediaIceRm;
	private String mediaTurnUdpPort;
	private String mediaTurnTcpPort;
	private String mediaTurnTlsPort;
	private String mediaTurnAcceptTcp;
	private boolean mediaTurnTransportSSLEnabled;
	
	/**
	 * The getters for these two flags return the text "true" or "false", and no boolean getter
	 * exists for them.
	 */
	private boolean enableFIPSSupport;
	private boolean enableIPv6;
	
	/**
	 * transport is stored separately from SIPTransportProtocol and clientSIPProxyTransport;
	 * setting one leaves the others unchanged.
	 */
	private String transport;
	
	
	public String getDomainName() {
		return domainName;
	}
	public String getTransport() {
		return transport;
	}
	public void setTransport(String transport) {
		this.transport = transport;
	}
	public String getProxyUserName() {
		return proxyUserName;
	}
	/**
	 * proxyUserName decides equals and hashCode, so changing it on an instance already used as a
	 * key in a HashMap or HashSet leaves it filed under its old hash.
	 */
	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}
	public String getAuthUserName() {
		return authUserName;
	}
	
	/**
	 * Returns the array held in the field itself, so writes to the returned array change the
	 * stored bytes.
	 */
	public byte[] getAuthPasswordBytes() {
		return authPasswordBytes;
	}
	/**
	 * Keeps the caller's array reference, so later changes the caller makes to that array show up
	 * here.
	 */
	public void setAuthPasswordBytes(byte[] authPasswordBytes) {
		this.authPasswordBytes = authPasswordBytes;
	}
	
	public String getAuthPassword() {
		return authPassword;
	}
	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}
	public String getAuthTokens() {
		return authTokens;
	}
	public void setAuthTokens(String authTokens) {
		this.authTokens = authTokens;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getProxyAddress() {
		return proxyAddress;
	}
	public void setProxyAddress(String proxyAddress) {
		this.proxyAddress = proxyAddress;
	}
	public String getRegId() {
		return regId;
	}
	public void setRegId(String regId) {
		this.regId = regId;
	}
	/**
	 * Returns the preset value until setCallId is called.
	 */
	public String getCallId() {
		return callId;
	}
	public void setCallId(String callId) {
		this.callId = callId;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;

	}
	public void setAuthUserName(String authUserName) {
		this.authUserName = authUserName;
	}
	public String getLocalIPAddress() {
		return localIPAddress;
	}

	public void setLocalIPAddress(String localIPAddress) {
		this.localIPAddress = localIPAddress;
	}

	public String getAuthorizationString() {
		return authorizationString;
	}

	public void setAuthorizationString(String authorizationString) {
		this.authorizationString = authorizationString;
	}

	/**
	 * Two instances are equal when their proxyUserName values match ignoring case, whatever their
	 * other fields hold; for example "Alice" and "ALICE" are equal even with different ports. A
	 * null argument or any other type fails the instanceof test and gives false.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof MFWSIPRegistrationDTO)) {
			return false;
		}
		MFWSIPRegistrationDTO  dto = (MFWSIPRegistrationDTO)obj;
		return this.proxyUserName.equalsIgnoreCase(dto.getProxyUserName());
	}
	/**
	 * The hash is built by hand so that it agrees with equals: each character is folded to upper
	 * case and then to lower case, the same two steps equalsIgnoreCase applies, so names equal
	 * ignoring case hash alike. For "Ab" and "aB" both yield 31 * 97 + 98 = 3105. A null name
	 * gives 0, as does an empty name, since the loop does not run.
	 */
	public int hashCode() {
		if (proxyUserName == null) {
			return 0;
		}
		int h = 0;
		// Uses the same 31 multiplier as String.hashCode; int overflow wraps silently, which only
		// changes the value and keeps it consistent.
		for (int i = 0; i < proxyUserName.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(proxyUserName.charAt(i)));
		}
		return h;
	}
	public String getStartRTPAudioPort() {
		return startRTPAudioPort;
	}
	public void setStartRTPAudioPort(String startRTPAudioPort) {
		this.startRTPAudioPort = startRTPAudioPort;
	}
	public String getEndRTPAudioPort() {
		return endRTPAudioPort;
	}
	public void setEndRTPAudioPort(String endRTPAudioPort) {
		this.endRTPAudioPort = endRTPAudioPort;
	}
	public String getStartRTPVideoPort() {
		return startRTPVideoPort;
	}
	public void setStartRTPVideoPort(String startRTPVideoPort) {
		this.startRTPVideoPort = startRTPVideoPort;
	}
	public String getEndRTPVideoPort() {
		return endRTPVideoPort;
	}
	public void setEndRTPVideoPort(String endRTPVideoPort) {
		this.endRTPVideoPort = endRTPVideoPort;
	}
	public String getSIPTransportProtocol() {
		return SIPTransportProtocol;
	}
	/**
	 * The parameter name differs from the field name, so the assignment needs no "this".
	 */
	public void setSIPTransportProtocol(String sipTransportProtocol) {
		SIPTransportProtocol = sipTransportProtocol;
	}
	public String getSIPListeningPort() {
		return SIPListeningPort;
	}
	public void setSIPListeningPort(String sipListeningPort) {
		SIPListeningPort = sipListeningPort;
	}
	public String getEncryptionType() {
		return encryptionType;
	}
	public void setEncryptionType(String encryptionType) {
		this.encryptionType = encryptionType;
	}
	public String getIceUserName() {
		return iceUserName;
	}
	public void setIceUserName(String iceUserName) {
		this.iceUserName = iceUserName;
	}
	public String getIceUserPassword() {
		return iceUserPassword;
	}
	public void setIceUserPassword(String iceUserPassword) {
		this.iceUserPassword = iceUserPassword;
	}
	public String getIceTcpServer() {
		return iceTcpServer;
	}
	public void setIceTcpServer(String iceTcpServer) {
		this.iceTcpServer = iceTcpServer;
	}
	public String getIceUdpServer() {
		return iceUdpServer;
	}
	public void setIceUdpServer(String iceUdpServer) {
		this.iceUdpServer = iceUdpServer;
	}
	/**
	 * Returns the flag as whatever text was set, or null if never set; no boolean getter exists
	 * for it.
	 */
	public String getIceEnable() {
		return iceEnable;
	}
	public void setIceEnable(String iceEnable) {
		this.iceEnable = iceEnable;
	}
	public String getIceAuthTokenEnable() {
		return iceAuthTokenEnable;
	}
	public void setIceAuthTokenEnable(String iceAuthTokenEnable) {
		this.iceAuthTokenEnable = iceAuthTokenEnable;
	}
	public String getIceRto() {
		return iceRto;
	}
	public void setIceRto(String iceRto) {
		this.iceRto = iceRto;
	}
	public String getIceRc() {
		return iceRc;
	}
	public void setIceRc(String iceRc) {
		this.iceRc = iceRc;
	}
	public String getIceRm() {
		return iceRm;
	}
	public void setIceRm(String iceRm) {
		this.iceRm = iceRm;
	}
	public String getTurnUdpPort() {
		return turnUdpPort;
	}
	public void setTurnUdpPort(String turnUdpPort) {
		this.turnUdpPort = turnUdpPort;
	}
	public String getTurnTcpPort() {
		return turnTcpPort;
	}
	public void setTurnTcpPort(String turnTcpPort) {
		this.turnTcpPort = turnTcpPort;
	}
	public String getTurnAcceptTcp() {
		return turnAcceptTcp;
	}
	public void setTurnAcceptTcp(String turnAcceptTcp) {
		this.turnAcceptTcp = turnAcceptTcp;
	}

	public String getCommunityId() {
		return communityId;
	}
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
	/**
	 * Reads the same field as getsIPRegistrationExpirationInterval, so a value set through either
	 * pair is seen by both getters.
	 */
	public String getSIPRegistrationExpirationInterval() {
		return sIPRegistrationExpirationInterval;
	}
	public void setSIPRegistrationExpirationInterval(
			String sIPRegistrationExpirationInterval) {
		this.sIPRegistrationExpirationInterval = sIPRegistrationExpirationInterval;
	}

	public String getAnonymousTokenCred() {
		return anonymousTokenCred;
	}
	public void setAnonymousTokenCred(String anonymousTokenCred) {
		this.anonymousTokenCred = anonymousTokenCred;
	}
	public String getAnonymousCred() {
		return anonymousCred;
	}
	public void setAnonymousCred(String anonymousCred) {
		this.anonymousCred = anonymousCred;
	}
	public String getLprEnable() {
		return lprEnable;
	}
	public void setLprEnable(String lprEnable) {
		this.lprEnable = lprEnable;
	}
	public String getEnableSVC() {
		return enableSVC;
	}
	public void setEnableSVC(String enableSVC) {
		this.enableSVC = enableSVC;
	}
	public String getLineRate() {
		return lineRate;
	}
	public void setLineRate(String lineRate) {
		this.lineRate = lineRate;
	}
	/**
	 * TLSCertPath starts as "" rather than null.
	 */
	public String getTLSCertPath() {
		return TLSCertPath;
	}
	public void setTLSCertPath(String tlsCertPath) {
		TLSCertPath = tlsCertPath;
	}
	/**
	 * Returns "false" until a setter call replaces it.
	 */
	public String getTLSAutoCertAccept() {
		return TLSAutoCertAccept;
	}
	public void setTLSAutoCertAccept(String tlsAutoCertAccept) {
		TLSAutoCertAccept = tlsAutoCertAccept;
	}

	public String getVideoCodecPreferenceList() {
		return videoCodecPreferenceList;
	}
	public void setVideoCodecPreferenceList(String videoCodecPreferenceList) {
		this.videoCodecPreferenceList = videoCodecPreferenceList;
	}
	public String getAudioCodecPreferenceList() {
		return audioCodecPreferenceList;
	}
	public void setAudioCodecPreferenceList(String audioCodecPreferenceList) {
		this.audioCodecPreferenceList = audioCodecPreferenceList;
	}


	/**
	 * @return the hcEnableHttpConnect
	 */
	public String getHcEnableHttpConnect() {
		return hcEnableHttpConnect;
	}
	/**
	 * @param hcEnableHttpConnect the hcEnableHttpConnect to set
	 */
	public void setHcEnableHttpConnect(String hcEnableHttpConnect) {
		this.hcEnableHttpConnect = hcEnableHttpConnect;
	}
	/**
	 * @return the hcIsPACEnabled
	 */
	public String getHcIsPACEnabled() {
		return hcIsPACEnabled;
	}
	/**
	 * @param hcIsPACEnabled the hcIsPACEnabled to set
	 */
	public void setHcIsPACEnabled(String hcIsPACEnabled) {
		this.hcIsPACEnabled = hcIsPACEnabled;
	}
	/**
	 * @return the hcPACFileURL
	 */
	public String getHcPACFileURL() {
		return hcPACFileURL;
	}
	/**
	 * @param hcPACFileURL the hcPACFileURL to set
	 */
	public void setHcPACFileURL(String hcPACFileURL) {
		this.hcPACFileURL = hcPACFileURL;
	}
	/**
	 * @return the hcConnectionType
	 */
	public String getHcConnectionType() {
		return hcConnectionType;
	}
	/**
	 * @param hcConnectionType the hcConnectionType to set
	 */
	public void setHcConnectionType(String hcConnectionType) {
		this.hcConnectionType = hcConnectionType;
	}
	/**
	 * @return the hcProxyHost
	 */
	public String getHcProxyHost() {
		return hcProxyHost;
	}
	/**
	 * @param hcProxyHost the hcProxyHost to set
	 */
	public void setHcProxyHost(String hcProxyHost) {
		this.hcProxyHost = hcProxyHost;
	}
	/**
	 * @return the hcProxyPort
	 */
	public String getHcProxyPort() {
		return hcProxyPort;
	}
	/**
	 * @param hcProxyPort the hcProxyPort to set
	 */
	public void setHcProxyPort(String hcProxyPort) {
		this.hcProxyPort = hcProxyPort;
	}
	/**
	 * @return the hcProxyUserName
	 */
	public String getHcProxyUserName() {
		return hcProxyUserName;
	}
	/**
	 * @param hcProxyUserName the hcProxyUserName to set
	 */
	public void setHcProxyUserName(String hcProxyUserName) {
		this.hcProxyUserName = hcProxyUserName;
	}
	/**
	 * @return the hcProxyPassword
	 */
	public String getHcProxyPassword() {
		return hcProxyPassword;
	}
	/**
	 * @param hcProxyPassword the hcProxyPassword to set
	 */
	public void setHcProxyPassword(String hcProxyPassword) {
		this.hcProxyPassword = hcProxyPassword;
	}


	/**
	 * Returns the lowercase "false" set at construction until replaced.
	 */
	public String getAnnexbEnable() {
		return annexbEnable;
	}
	public void setAnnexbEnable(String annexbEnable) {
		this.annexbEnable = annexbEnable;
	}
	/**
	 * The getter is named isSUTRegistration while the setter drops the "is"; both use the one
	 * boolean field, false by default.
	 */
	public boolean isSUTRegistration() {
		return isSUTRegistration;
	}
	public void setSUTRegistration(boolean isSUTRegistration) {
		this.isSUTRegistration = isSUTRegistration;
	}
	/**
	 * Second accessor pair for the expiration interval field; it shares storage with
	 * getSIPRegistrationExpirationInterval.
	 */
	public String getsIPRegistrationExpirationInterval() {
		return sIPRegistrationExpirationInterval;
	}
	public void setsIPRegistrationExpirationInterval(
			String sIPRegistrationExpirationInterval) {
		this.sIPRegistrationExpirationInterval = sIPRegistrationExpirationInterval;
	}
	public boolean isSAMLAuthtehticationEnabled() {
		return SAMLAuthtehticationEnabled;
	}
	
	/**
	 * Text form of the flag: String.valueOf turns the boolean into "true" or "false", never null.
	 */
	public String getSAMLAuthtehticationEnabled() {
		return String.valueOf(SAMLAuthtehticationEnabled);
	}
	public void setSAMLAuthtehticationEnabled(boolean samlAuthtehticationEnabled) {
		SAMLAuthtehticationEnabled = samlAuthtehticationEnabled;
	}
	
	public String getSAMLAuthtehticationToken() {
		return SAMLAuthtehticationToken;
	}
	public void setSAMLAuthtehticationToken(String samlAuthtehticationToken) {
		SAMLAuthtehticationToken = samlAuthtehticationToken;
	}
	public String getClientSIPProxyHost() {
		return clientSIPProxyHost;
	}
	public void setClientSIPProxyHost(String clientSIPProxyHost) {
		this.clientSIPProxyHost = clientSIPProxyHost;
	}
	public String getClientSIPProxyPort() {
		return clientSIPProxyPort;
	}
	public void setClientSIPProxyPort(String clientSIPProxyPort) {
		this.clientSIPProxyPort = clientSIPProxyPort;
	}
	public String getClientSIPProxyTransport() {
		return clientSIPProxyTransport;
	}
	public void setClientSIPProxyTransport(String clientSIPProxyTransport) {
		this.clientSIPProxyTransport = clientSIPProxyTransport;
	}
	
	public String getMediaIceTcpServer() {
		return mediaIceTcpServer;
	}
	public void setMediaIceTcpServer(String mediaIceTcpServer) {
		this.mediaIceTcpServer = mediaIceTcpServer;
	}
	public String getMediaIceUdpServer() {
		return mediaIceUdpServer;
	}
	public void setMediaIceUdpServer(String mediaIceUdpServer) {
		this.mediaIceUdpServer = mediaIceUdpServer;
	}
	/**
	 * Boolean form of the media ICE flag; getMediaIceEnable gives the same value as text.
	 */
	public boolean isMediaIceEnable() {
		return mediaIceEnable;
	}
	public void setMediaIceEnable(boolean mediaIceEnable) {
		this.mediaIceEnable = mediaIceEnable;
	}
	/**
	 * Gives "true" or "false" for the same field that isMediaIceEnable returns as a boolean.
	 */
	public String getMediaIceEnable() {
		return String.valueOf(mediaIceEnable);
	}
	public boolean isMediaIceAuthTokenEnable() {
		return mediaIceAuthTokenEnable;
	}
	public void setMediaIceAuthTokenEnable(boolean mediaIceAuthTokenEnable) {
		this.mediaIceAuthTokenEnable = mediaIceAuthTokenEnable;
	}
	/**
	 * Text form of mediaIceAuthTokenEnable, "true" or "false".
	 */
	public String getMediaIceAuthTokenEnable() {
		return String.valueOf(mediaIceAuthTokenEnable);
	}
	public String getMediaIceRto() {
		return mediaIceRto;
	}
	public void setMediaIceRto(String mediaIceRto) {
		this.mediaIceRto = mediaIceRto;
	}
	public String getMediaIceRc() {
		return mediaIceRc;
	}
	public void setMediaIceRc(String mediaIceRc) {
		this.mediaIceRc = mediaIceRc;
	}
	public String getMediaIceRm() {
		return mediaIceRm;
	}
	public void setMediaIceRm(String mediaIceRm) {
		this.mediaIceRm = mediaIceRm;
	}
	public String getMediaTurnUdpPort() {
		return mediaTurnUdpPort;
	}
	public void setMediaTurnUdpPort(String mediaTurnUdpPort) {
		this.mediaTurnUdpPort = mediaTurnUdpPort;
	}
	public String getMediaTurnTcpPort() {
		return mediaTurnTcpPort;
	}
	public void setMediaTurnTcpPort(String mediaTurnTcpPort) {
		this.mediaTurnTcpPort = mediaTurnTcpPort;
	}
	public String getMediaTurnAcceptTcp() {
		return mediaTurnAcceptTcp;
	}
	public void setMediaTurnAcceptTcp(String mediaTurnAcceptTcp) {
		this.mediaTurnAcceptTcp = mediaTurnAcceptTcp;
	}
	/**
	 * Boolean form; getMediaTurnTransportSSLEnabled returns the text form of the same field.
	 */
	public boolean isMediaTurnTransportSSLEnabled() {
		return mediaTurnTransportSSLEnabled;
	}
	public void setMediaTurnTransportSSLEnabled(boolean mediaTurnTransportSSLEnabled) {
		this.mediaTurnTransportSSLEnabled = mediaTurnTransportSSLEnabled;
	}
	public String getMediaTurnTransportSSLEnabled() {
		return String.valueOf(mediaTurnTransportSSLEnabled);
	}
	/**
	 * Despite the "is" prefix this returns text, "true" or "false"; the setter takes a boolean.
	 */
	public String isEnableIPv6() {
		return String.valueOf(enableIPv6);
	}
	public void setEnableIPv6(boolean enableIPv6) {
		this.enableIPv6 = enableIPv6;
	}
	/**
	 * Returns the FIPS flag as text in the same way as isEnableIPv6.
	 */
	public String isEnableFIPSSupport() {
		return String.valueOf(enableFIPSSupport);
	}
	public void setEnableFIPSSupport(boolean enableFIPSSupport) {
		this.enableFIPSSupport = enableFIPSSupport;
	}

	// Hides credential values so they do not end up in logs
	private static String mask(String secret) {
		return secret == null ? null : "****";
	}
	
	@Override 
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("MFWSIPRegistrationDTO [")
		.append("authUserName=").append(authUserName).append(", ")
		.append("proxyUserName=").append(proxyUserName).append(", ")
		.append("userName=").append(userName).append(", ")
		.append("proxyAddress=").append(proxyAddress).append(", ")
		.append("domainName=").append(domainName).append(", ")
		.append("regId=").append(regId).append(", ")
		.append("callId=").append(callId).append(", ")
		.append("localIPAddress=").append(localIPAddress).append(", ")
		.append("startRTPAudioPort=").append(startRTPAudioPort).append(", ")
		.append("endRTPAudioPort=").append(endRTPAudioPort).append(", ")
		.append("startRTPVideoPort=").append(startRTPVideoPort).append(", ")
		.append("endRTPVideoPort=").append(endRTPVideoPort).append(", ")
		.append("SIPListeningPort=").append(SIPListeningPort).append(", ")
		.append("SIPTransportProtocol=").append(SIPTransportProtocol).append(", ")
		.append("encryptionType=").append(encryptionType).append(", ")
		.append("iceTcpServer=").append(iceTcpServer).append(", ")
		.append("iceUdpServer=").append(iceUdpServer).append(", ")
		.append("iceEnable=").append(iceEnable).append(", ")
		.append("iceAuthTokenEnable=").append(iceAuthTokenEnable).append(", ")
		.append("iceRto=").append(iceRto).append(", ")
		.append("iceRc=").append(iceRc).append(", ")
		.append("iceRm=").append(iceRm).append(", ")
		.append("turnUdpPort=").append(turnUdpPort).append(", ")
		.append("turnTcpPort=").append(turnTcpPort).append(", ")
		.append("turnAcceptTcp=").append(turnAcceptTcp).append(", ")
		.append("communityId=").append(communityId).append(", ")
		.append("sIPRegistrationExpirationInterval=").append(sIPRegistrationExpirationInterval).append(", ")
		.append("anonymousTokenCred=").append(mask(anonymousTokenCred)).append(", ")
		.append("anonymousCred=").append(mask(anonymousCred)).append(", ")
		.append("lprEnable=").append(lprEnable).append(", ")
		.append("enableSVC=").append(enableSVC).append(", ")
		.append("lineRate=").append(lineRate).append(", ")
		.append("TLSCertPath=").append(TLSCertPath).append(", ")
		.append("TLSAutoCertAccept=").append(TLSAutoCertAccept).append(", ")
		.append("videoCodecPreferenceList=").append(videoCodecPreferenceList).append(", ")
		.append("audioCodecPreferenceList=").append(audioCodecPreferenceList).append(", ")
		.append("hcEnableHttpConnect=").append(hcEnableHttpConnect).append(", ")
		.append("hcIsPACEnabled=").append(hcIsPACEnabled).append(", ")
		.append("hcPACFileURL=").append(hcPACFileURL).append(", ")
		.append("hcConnectionType=").append(hcConnectionType).append(", ")
		.append("hcProxyHost=").append(hcProxyHost).append(", ")
		.append("hcProxyPort=").append(hcProxyPort).append(", ")
		.append("hcProxyUserName=").append(hcProxyUserName).append(", ")
		.append("annexbEnable=").append(annexbEnable).append(", ")
		.append("isSUTRegistration=").append(isSUTRegistration).append(", ")
		.append("SAMLAuthtehticationEnabled=").append(SAMLAuthtehticationEnabled).append(", ")
		.append("SAMLAuthtehticationToken=").append(mask(SAMLAuthtehticationToken)).append(", ")
		.append("clientSIPProxyHost=").append(clientSIPProxyHost).append(", ")
		.append("clientSIPProxyPort=").append(clientSIPProxyPort).append(", ")
		.append("clientSIPProxyTransport=").append(clientSIPProxyTransport).append(", ")
		.append("mediaIceTcpServer=").append(mediaIceTcpServer).append(", ")
		.append("mediaIceUdpServer=").append(mediaIceUdpServer).append(", ")
		.append("mediaIceEnable=").append(mediaIceEnable).append(", ")
		.append("mediaIceAuthTokenEnable=").append(mediaIceAuthTokenEnable).append(", ")
		.append("mediaIceRto=").append(mediaIceRto).append(", ")
		.append("mediaIceRc=").append(mediaIceRc).append(", ")
		.append("mediaIceRm=").append(mediaIceRm).append(", ")
		.append("mediaTurnUdpPort=").append(mediaTurnUdpPort).append(", ")
		.append("mediaTurnTcpPort=").append(mediaTurnTcpPort).append(", ")
		.append("mediaTurnAcceptTcp=").append(mediaTurnAcceptTcp).append(", ")
		.append("mediaTurnTransportSSLEnabled=").append(mediaTurnTransportSSLEnabled).append(", ")
		.append("transport=").append(transport).append(", ")
		.append("enableIPv6=").append(enableIPv6).append(", ")
		.append("enableFIPSSupport=").append(enableFIPSSupport).append(", ")
		.append("mediaIceTlsServer=").append(mediaIceTlsServer).append(", ")
		.append("mediaTurnTlsPort=").append(mediaTurnTlsPort)
		.append("]")
		;
		
		// The pairs follow their own order rather than declaration order, with the two media TLS
		// fields last and no separator after the final pair.
		return sb.toString();
	}
	/**
	 * The media TLS server sits beside the media TCP and UDP servers but is printed at the end of
	 * toString.
	 */
	public String getMediaIceTlsServer() {
		return mediaIceTlsServer;
	}
	public void setMediaIceTlsServer(String mediaIceTlsServer) {
		this.mediaIceTlsServer = mediaIceTlsServer;
	}
	/**
	 * The media TURN TLS port is kept as text like the other TURN ports and is the last pair
	 * toString prints.
	 */
	public String getMediaTurnTlsPort() {
		return mediaTurnTlsPort;
	}
	public void setMediaTurnTlsPort(String mediaTurnTlsPort) {
		this.mediaTurnTlsPort = mediaTurnTlsPort;
	}
	
}
