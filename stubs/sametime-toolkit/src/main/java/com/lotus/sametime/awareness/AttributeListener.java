// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

/** Told of the attributes of watched users. */
public interface AttributeListener {
	void attrChanged(AttributeEvent event);

	void attrRemoved(AttributeEvent event);

	void attrContentQueried(AttributeEvent event);

	void queryAttrContentFailed(AttributeEvent event);
}
