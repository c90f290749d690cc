package com.ibm.collaboration.realtime.orgtree;

/**
 * A directory entry found by a search that gave no org node, and why.
 */
public class SearchResultError {

	private final String searchResultDn;

	private final String errorMessage;

	public SearchResultError(String searchResultDn, String errorMessage) {
		this.searchResultDn = searchResultDn;
		this.errorMessage = errorMessage;
	}

	public String getSearchResultDn() {
		return searchResultDn;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
