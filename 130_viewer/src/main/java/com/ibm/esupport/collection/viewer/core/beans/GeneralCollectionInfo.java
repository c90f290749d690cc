/*
 * Holds the general facts recorded about one data collection. These are version strings for
 * several components, the collection time and type, a taxonomy id, host and operating system
 * names, the tool's name and version, and the user's name, locale and time zone, plus a nested
 * JavaDebugInfo object. Each field starts as null and is written and read only through its
 * matching setter and getter. No value is parsed, checked or derived, so callers must supply any
 * format they rely on.
 */
package com.ibm.esupport.collection.viewer.core.beans;

public class GeneralCollectionInfo {
	private String autoPDEngineVersion = null;
	private String sharedPluginVersion = null;
	private String collectionEnvironmentInfoVersion = null;
	/**
	 * Kept as free text; no date format or time zone is enforced here.
	 */
	private String collectionTime = null;
	private String collectionType = null;
	private String pluginTaxonomyId = null;
	private String osName = null;
	private String hostname = null;
	private String toolName = null;
	private String toolVersion = null;
	/**
	 * Stored as given, with no conversion to a Locale object.
	 */
	private String userLocale = null;
	private String userTimezone = null;
	private String userName = null;
	/**
	 * Only a reference is held, so the getter returns the very object passed to the setter, and
	 * changes made through it are seen by every holder.
	 */
	private JavaDebugInfo javaDebugInfo  = null;
	
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public JavaDebugInfo getJavaDebugInfo() {
		return javaDebugInfo;
	}
	public void setJavaDebugInfo(JavaDebugInfo javaDebugInfo) {
		this.javaDebugInfo = javaDebugInfo;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserLocale() {
		return userLocale;
	}
	public void setUserLocale(String userLocale) {
		this.userLocale = userLocale;
	}
	public String getUserTimezone() {
		return userTimezone;
	}
	public void setUserTimezone(String userTimezone) {
		this.userTimezone = userTimezone;
	}
	public String getToolVersion() {
		return toolVersion;
	}
	public void setToolVersion(String toolVersion) {
		this.toolVersion = toolVersion;
	}
	public String getToolName() {
		return toolName;
	}
	public void setToolName(String toolName) {
		this.toolName = toolName;
	}
	public String getOsName() {
		return osName;
	}
	public void setOsName(String osName) {
		this.osName = osName;
	}
	
	public String getPluginTaxonomyId() {
		return pluginTaxonomyId;
	}
	public void setPluginTaxonomyId(String pluginTaxonomyId) {
		this.pluginTaxonomyId = pluginTaxonomyId;
	}
	
	public String getCollectionType() {
		return collectionType;
	}
	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}
	
	public String getCollectionTime() {
		return collectionTime;
	}
	public void setCollectionTime(String collectionTime) {
		this.collectionTime = collectionTime;
	}
	public String getCollectionEnvironmentInfoVersion() {
		return collectionEnvironmentInfoVersion;
	}
	/**
	 * Accepts null or any string, like every other setter here.
	 */
	public void setCollectionEnvironmentInfoVersion(
			String collectionEnvironmentInfoVersion) {
		this.collectionEnvironmentInfoVersion = collectionEnvironmentInfoVersion;
	}
	public String getSharedPluginVersion() {
		return sharedPluginVersion;
	}
	public void setSharedPluginVersion(String sharedPluginVersion) {
		this.sharedPluginVersion = sharedPluginVersion;
	}
	public String getAutoPDEngineVersion() {
		return autoPDEngineVersion;
	}
	public void setAutoPDEngineVersion(String autoPDEngineVersion) {
		this.autoPDEngineVersion = autoPDEngineVersion;
	}
	
	
	
}
