package com.ibm.collaboration.realtime.ui.prefs;

/**
 * An entry of a preference list that holds further entries (shown beneath it in a tree).
 */
public interface PreferenceListNode extends PreferenceListExtension {

	/** Makes and adds a child entry with the label. */
	public PreferenceListExtension createChildExtension(String label);

	public void removeChild(PreferenceListExtension child);

	/** The child entries; null or empty when there are none. */
	public PreferenceListExtension[] getChildren();

	public PreferenceListExtension getParent();

	public void setParent(PreferenceListExtension parent);
}
