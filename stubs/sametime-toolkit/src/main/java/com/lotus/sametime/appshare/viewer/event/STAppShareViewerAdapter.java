// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.appshare.viewer.event;

/** Listener of a viewer's events that ignores them unless overridden. */
public class STAppShareViewerAdapter implements STAppShareViewerListener {
}
