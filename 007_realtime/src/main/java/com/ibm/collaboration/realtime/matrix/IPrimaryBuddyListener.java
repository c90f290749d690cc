/*
 * Callback for a change to one named property of a primary buddy.
 */
package com.ibm.collaboration.realtime.matrix;

import com.ibm.collaboration.realtime.primarybuddies.PrimaryBuddy;

public interface IPrimaryBuddyListener {

	void handleBuddyPropertyChange(PrimaryBuddy buddy, String property);
}
