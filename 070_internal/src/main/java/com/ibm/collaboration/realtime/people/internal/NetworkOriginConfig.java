package com.ibm.collaboration.realtime.people.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to hold the configuration info for a single HTTP domain name. The 
 * configuration info consists of 4 things:
 * 1) A state image used when the user is online and their network origin 
 *    originates from this domain.
 * 2) A state image used when the user is offline and their network origin is 
 *    stored from this domain.
 * 3) A name associated with the domain
 * 4) One or more HTTP domain names.
 */
public class NetworkOriginConfig {
	
	private String name;
	private String imgPath;
	private String imgOfflinePath;
	private final List<String> domains = new ArrayList<String>();
	
	NetworkOriginConfig() {
		// Intentionally empty, used to protect in this package - only 
		// supposed to be created from within the internal package.
	}
	
	/**
	 * The live list is returned, so changes made by callers change this config.
	 */
	public List<String> getDomains() {
		return domains;
	}
	
	public void addDomain(String domain) {
		this.domains.add(domain);
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgOfflinePath() {
		return imgOfflinePath;
	}

	public void setImgOfflinePath(String imgOfflinePath) {
		this.imgOfflinePath = imgOfflinePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Substring match: a domain matches if it appears anywhere in the host, so domain "b.c"
	 * matches host "a.b.c". The search stops at the first match.
	 */
	public boolean matchesDomain(String host) {
		boolean matches = false;
		
		for (String currDomain : domains) {
			if (host.indexOf(currDomain) > -1) {
				matches = true;
				break;
			}
		}
		
		return matches;
	}
	
}
