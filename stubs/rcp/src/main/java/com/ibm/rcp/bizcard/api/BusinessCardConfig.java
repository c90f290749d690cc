// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.api;

import java.util.ArrayList;
import java.util.List;

/** How a card is shown (style bits) and the messages it adds. */
public class BusinessCardConfig {

	private final int styles;

	private final List<String> messages = new ArrayList<String>();

	public BusinessCardConfig(int styles) {
		this.styles = styles;
	}

	public void addMessage(String message) {
		messages.add(message);
	}
}
