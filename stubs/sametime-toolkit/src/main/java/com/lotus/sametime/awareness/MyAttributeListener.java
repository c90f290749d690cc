// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

/** Told when my own attributes changed on the server or a change failed. */
public interface MyAttributeListener {
	void myAttrChanged(AttributeEvent event);

	void myAttrRemoved(AttributeEvent event);

	void changeMyAttrFailed(AttributeEvent event);

	void removeMyAttrFailed(AttributeEvent event);
}
