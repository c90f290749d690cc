package com.ibm.collaboration.realtime.ui;

import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * The form a page of the identity provider posts on: its action address, split into the host part
 * ("https://apps.example.com") and the path, and its input fields.
 */
public class SAMLPostData {

	private final String host;
	private final String actionUri;
	private final List<NameValuePair> params;

	/**
	 * An absolute action ("https://host/path?query") is split after its authority; a relative one
	 * keeps an empty host.
	 */
	public SAMLPostData(String action, List<NameValuePair> params) {
		this.params = params;
		int scheme = action.indexOf("://"); //$NON-NLS-1$
		int path = scheme < 0 ? -1 : action.indexOf('/', scheme + 3);
		if (scheme < 0) {
			host = ""; //$NON-NLS-1$
			actionUri = action;
		} else if (path < 0) {
			host = action;
			actionUri = "/"; //$NON-NLS-1$
		} else {
			host = action.substring(0, path);
			actionUri = action.substring(path);
		}
	}

	public String getHost() {
		return host;
	}

	public String getActionUri() {
		return actionUri;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public String getPostActionUrl() {
		return host + actionUri;
	}
}
