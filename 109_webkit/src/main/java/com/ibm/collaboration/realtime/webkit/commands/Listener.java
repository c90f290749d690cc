package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.json.java.JSONArtifact;

/**
 * A listener that a web client adds or removes by name, with its JSON configuration.
 */
public interface Listener {

	public String getName();

	public JSONArtifact getConfiguration();
}
