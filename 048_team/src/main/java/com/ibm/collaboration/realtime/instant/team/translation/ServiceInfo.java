package com.ibm.collaboration.realtime.instant.team.translation;

/** The domains and language pairs a translation service offers. */
public interface ServiceInfo
{
	String[] getAllDomains();

	LangPair[] getLanguagePairsByDomain(String domain);
}
