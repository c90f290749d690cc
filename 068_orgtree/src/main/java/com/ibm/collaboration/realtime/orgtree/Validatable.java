package com.ibm.collaboration.realtime.orgtree;

import java.util.List;

/**
 * An org tree part that checks its settings.
 */
public interface Validatable {

	/**
	 * @return the messages of the settings that are wrong or missing; empty when all are right
	 */
	public List<String> validate();
}
