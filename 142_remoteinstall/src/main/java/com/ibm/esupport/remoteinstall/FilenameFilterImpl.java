package com.ibm.esupport.remoteinstall;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilenameFilterImpl implements FilenameFilter {
	// Pattern for Filename that starts with the FeatureName and with the
	// FeatureVersion
	private String featureName;
	private String featureVersion;
	/**
	 * Splits at the first underscore followed by a digit, and the extension starts after the last
	 * dot. For example, "com.foo_1.0.2.jar" gives name "com.foo", version "1.0.2" and extension
	 * "jar".
	 */
	private static final Pattern newAddOnNamePattern = Pattern.compile("^(.*?)_(\\d.*)\\.(.*)$");

	/**
	 * @param featureName
	 * @param featureVersion
	 */
	public FilenameFilterImpl(String featureName, String featureVersion) {
		// Nulls become empty strings, so accept never compares against null.
		this.featureName = featureName != null ? featureName : "";
		this.featureVersion = featureVersion != null ? featureVersion : "";

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	public boolean accept(File dir, String name) {
		boolean found = false;
		Matcher match = newAddOnNamePattern.matcher(name);
		if (match.find()) {
			String checkName = match.group(1);
			String checkVersion = match.group(2);
			/*
			 * Verify the name and a matching version.
			 */
			if (checkName.equals(featureName)) {
				int ix = +1;
				if (!"".equals(featureVersion) && name.indexOf(featureVersion) == -1) {
					/* user specified something, but it wasn't found */
					found = false;
				} else {
					found = "".equals(featureVersion) || checkVersion.equals(featureVersion);
				}
			}
		}
		return found;
	}

	/**
	 * @return the featureName
	 */
	public String getFeatureName() {
		return this.featureName;
	}

	/**
	 * @param featureName
	 *            the featureName to set
	 */
	public void setFeatureName(String featureName) {
		this.featureName = featureName != null ? featureName : "";
	}

	/**
	 * @return the featureVersion
	 */
	public String getFeatureVersion() {
		return this.featureVersion;
	}

	/**
	 * @param featureVersion
	 *            the featureVersion to set
	 */
	public void setFeatureVersion(String featureVersion) {
		this.featureVersion = featureVersion != null ? featureVersion : "";
	}

}
