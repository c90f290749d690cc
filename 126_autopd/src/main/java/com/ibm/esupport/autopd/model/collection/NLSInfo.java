package com.ibm.esupport.autopd.model.collection;

/**
 * A language (and optional country) a collector is translated into.
 */
public class NLSInfo {

	private String lang;
	private String country;

	public NLSInfo(String lang) {
		this(lang, null);
	}

	public NLSInfo(String lang, String country) {
		this.lang = lang;
		this.country = country;
	}

	public String getLang() {
		return lang;
	}

	public String getCountry() {
		return country;
	}
}
