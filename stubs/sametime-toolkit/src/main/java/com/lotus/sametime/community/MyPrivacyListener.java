// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

/** Told when my privacy list changed or a change was refused. */
public interface MyPrivacyListener {
	void myPrivacyChanged(MyPrivacyEvent event);

	void changeMyPrivacyDenied(MyPrivacyEvent event);
}
