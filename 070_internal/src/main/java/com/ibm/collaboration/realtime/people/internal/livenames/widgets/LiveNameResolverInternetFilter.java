package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Limits email-style names to allowed suffixes per host. Filter lists, including a null "none
 * found", are cached per host for the life of this object.
 */
public class LiveNameResolverInternetFilter implements LiveNameResolveFilter {
	private static final String ALL_HOST_FILTER = "~ALL~";
	Map<String, String[]> hostFilters = new HashMap<String, String[]>();

	public LiveNameResolverInternetFilter() {
		String filters = PeopleApiPlugin.getDefault().getPluginPreferences().getString("liveNameResolverInternetFilter");
		if (filters != null && filters.length() > 0) {
			// Example: "Acme.com,b.org" gives ["acme.com","b.org"]. Tokens are not trimmed, so a
			// space after a comma becomes part of the suffix.
			String[] toks = filters.toLowerCase().split(",");
			hostFilters.put(ALL_HOST_FILTER, toks);
		}
	}

	@Override
	public boolean isValid(String name, String host) {
		boolean valid = true;
		// indexOf > 0 requires at least one character before '@'. A name with no '@', or one that
		// starts with it, always passes. A name also passes when no list applies.
		if (name.indexOf("@") > 0) {
			String toks[] = null;
			if (host == null) {
				// we're not sure what host this person belongs to
				toks = getHostFilter(ALL_HOST_FILTER);
			} else {
				toks = getHostFilter(host);
			}
			if (toks != null) {
				valid = false;
				// Both sides are lowercased, so suffix matching is case-insensitive.
				name = name.toLowerCase();
				for (int i = 0; i < toks.length; i++) {
					if (name.endsWith(toks[i])) {
						valid = true;
						break;
					}
				}
			}
		}
		return valid;
	}

	// Look up internet filters for this host and store them in a hash table
	private String[] getHostFilter(String host) {
		String toks[] = null;
		// check the filter cache for the current host first
		if (hostFilters.containsKey(host)) {
			toks = hostFilters.get(host);
		} else {
			// try grabbing it from the community record
			String[] comms = CommunityUtil.getCommunityIdsByHost(host);
			if (comms != null && comms.length > 0) {
				// just take the first community id associated with this host
				CommunityInternal comm = CommunityUtil.getCommunity(comms[0]);
				if (comm != null) {
					String filters = comm.getConfig().getInternetFilters();
					if (filters != null && filters.length() > 0) {
						toks = filters.toLowerCase().split(",");
					}
				}
			}
			// if that didn't work we try getting it from the plugin preferences
			if (toks == null) {
				// The per-host key is the global key plus "_" plus the host, e.g.
				// "liveNameResolverInternetFilter_host.example".
				String filters = PeopleApiPlugin.getDefault().getPluginPreferences().getString("liveNameResolverInternetFilter_" + host);
				if (filters != null && filters.length() > 0) {
					toks = filters.toLowerCase().split(",");
				}
			}
			hostFilters.put(host, toks);
		}
		return toks;
	}
}
