package com.ibm.collaboration.realtime.telephony.sti.rules;

/**
 * A call routing rule: its name and its definition as the service stores it.
 */
public class Rule {

	private final String _name;
	private final String _definition;

	public Rule(String name, String definition) {
		_name = name;
		_definition = definition;
	}

	public String getName() {
		return _name;
	}

	public String getDefinition() {
		return _definition;
	}
}
