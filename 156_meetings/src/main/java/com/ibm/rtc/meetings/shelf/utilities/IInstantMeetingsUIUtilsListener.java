/*
 * Callbacks reporting the layout column count, whether persistent rooms may be created, and
 * whether the selected server needs a create password.
 */
package com.ibm.rtc.meetings.shelf.utilities;

public interface IInstantMeetingsUIUtilsListener {

	void updateLayout(int maxColumnsCnt);

	void canCreatePersistRooms(boolean adhocPolicyCrumbsOk);

	void selectedServerNeedsCreatePassword(boolean needsCreatePW);

}
