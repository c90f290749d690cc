package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;
import com.ibm.collaboration.realtime.webkit.commands.MalformedJSONMessageException;
import com.ibm.json.java.JSONArtifact;

/** Listens to Sametime events of one kind for a session and queues them as messages. */
public interface SametimeEventListener {
	public void setSametimeSession(SametimeSession session);

	public void startListening(JSONArtifact configuration) throws SametimeException,
			MalformedJSONMessageException;

	public void stopListening();
}
