/*
 * A language pair with its provider and domain, set only by the constructor; getDomain is what
 * ServiceInfoImpl groups and filters by.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

/** One language pair of a service, with its provider and domain. */
public class ServiceTypeBean implements LangPair
{
	private String sourceLang;
	private String targetLang;
	private String provider;
	private String domain;

	public ServiceTypeBean(String sourceLang, String targetLang, String provider, String domain)
	{
		this.sourceLang = sourceLang;
		this.targetLang = targetLang;
		this.provider = provider;
		this.domain = domain;
	}

	public String getSourceLang() { return sourceLang; }
	public String getTargetLang() { return targetLang; }
	public String getDomain() { return domain; }
}
