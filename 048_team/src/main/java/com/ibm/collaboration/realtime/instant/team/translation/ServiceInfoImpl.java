/*
 * Answers domain and language-pair queries by scanning the ServiceTypeBean array it was given.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The language pairs a service returned, grouped by domain. */
public class ServiceInfoImpl implements ServiceInfo
{
	private ServiceTypeBean[] types;

	public ServiceInfoImpl(ServiceTypeBean[] types, Map providerPref)
	{
		this.types = types;
	}

	public String[] getAllDomains()
	{
		// The TreeSet drops duplicates and sorts, so the domains news, general, news come back as
		// general, news.
		TreeSet domains = new TreeSet();
		for (int i = 0; i < types.length; i++)
			domains.add(types[i].getDomain());
		return (String[]) domains.toArray(new String[domains.size()]);
	}

	public LangPair[] getLanguagePairsByDomain(String domain)
	{
		List pairs = new ArrayList();
		// Keeps the array's order; an unknown domain gives an empty array.
		for (int i = 0; i < types.length; i++)
			if (types[i].getDomain().equals(domain))
				pairs.add(types[i]);
		return (LangPair[]) pairs.toArray(new LangPair[pairs.size()]);
	}
}
