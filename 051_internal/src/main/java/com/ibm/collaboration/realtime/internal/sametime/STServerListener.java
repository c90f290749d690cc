package com.ibm.collaboration.realtime.internal.sametime;

import com.lotus.sametime.awareness.AttributeEvent;

/** Receives changes of the server attributes a ServerWatcher watches. */
public interface STServerListener {

	public void attrChanged(AttributeEvent event);

	public void attrRemoved(AttributeEvent event);
}
