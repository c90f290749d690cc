/*
 * Holds eight plain strings about a Java runtime and does no parsing or checking of its own. In
 * the archive index test, javaHome and javaVmName come from two separate javaDebugInfo elements of
 * the environment file, and both end up in one object.
 */
package com.ibm.esupport.collection.viewer.core.beans;

/**
 * The Java runtime a collection ran in, as recorded in the collection's environment file. All
 * fields start null and stay null until set.
 */
public class JavaDebugInfo {
	/**
	 * Kept as one string, separators included; nothing here splits it into entries.
	 */
	private String javaClassPath = null;
	private String javaHome = null;
	private String javaIoTmpdir = null;
	private String javaRuntimeName = null;
	private String javaRuntimeVersion = null;
	private String javaVmName = null;
	private String javaVmVendor = null;
	/**
	 * Every setter simply overwrites its field. Passing null puts a field back into its unset
	 * state, and getters then return null again.
	 */
	private String javaVmVersion = null;

	public String getJavaClassPath() {
		return javaClassPath;
	}
	public void setJavaClassPath(String javaClassPath) {
		this.javaClassPath = javaClassPath;
	}

	public String getJavaHome() {
		return javaHome;
	}
	public void setJavaHome(String javaHome) {
		this.javaHome = javaHome;
	}

	public String getJavaIoTmpdir() {
		return javaIoTmpdir;
	}
	public void setJavaIoTmpdir(String javaIoTmpdir) {
		this.javaIoTmpdir = javaIoTmpdir;
	}

	public String getJavaRuntimeName() {
		return javaRuntimeName;
	}
	public void setJavaRuntimeName(String javaRuntimeName) {
		this.javaRuntimeName = javaRuntimeName;
	}

	public String getJavaRuntimeVersion() {
		return javaRuntimeVersion;
	}
	public void setJavaRuntimeVersion(String javaRuntimeVersion) {
		this.javaRuntimeVersion = javaRuntimeVersion;
	}

	public String getJavaVmName() {
		return javaVmName;
	}
	public void setJavaVmName(String javaVmName) {
		this.javaVmName = javaVmName;
	}

	public String getJavaVmVendor() {
		return javaVmVendor;
	}
	public void setJavaVmVendor(String javaVmVendor) {
		this.javaVmVendor = javaVmVendor;
	}

	public String getJavaVmVersion() {
		return javaVmVersion;
	}
	public void setJavaVmVersion(String javaVmVersion) {
		this.javaVmVersion = javaVmVersion;
	}
}
