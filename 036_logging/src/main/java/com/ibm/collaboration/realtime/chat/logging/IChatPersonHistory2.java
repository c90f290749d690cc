package com.ibm.collaboration.realtime.chat.logging;

/**
 * Adds folder resources to a person history. hasResourcesLoaded reports whether they are loaded,
 * and freeTranscriptList releases the cached transcripts.
 */
public interface IChatPersonHistory2 extends IChatPersonHistory {
	
	/**
	 * @return Whether the resources have been loaded.
	 */
	boolean hasResourcesLoaded();
	
	/**
	 * @return An array of IChatFolderResource objects relevant to this person
	 */
	IChatFolderResource[] getResources();

	/**
	 * Frees the loaded list of transcripts.
	 */
	void freeTranscriptList();
	
}
