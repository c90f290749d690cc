// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

/** An attribute listener that does nothing; override what you need. */
public class AttributeAdapter implements AttributeListener {
	public void attrChanged(AttributeEvent event) {
	}

	public void attrRemoved(AttributeEvent event) {
	}

	public void attrContentQueried(AttributeEvent event) {
	}

	public void queryAttrContentFailed(AttributeEvent event) {
	}
}
