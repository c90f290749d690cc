/*
 * Lets group results and person results through, except a person who is me; any other kind of
 * result is rejected.
 */
package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindGroupResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

/**
 * Quick-find filter of the invite-to-chat dialog: people other than me, and groups.
 */
public class ChatFindFilter implements QuickFindFilter {

	public boolean isAllowable(QuickFindResult result) {
		if (result instanceof QuickFindGroupResult)
			return true;
		if (result instanceof QuickFindPersonResult) {
			Object data = result.getData();
			// A person result whose data is not a Person is kept; only a Person that
			// PeopleUtil.isMe matches is dropped.
			return !(data instanceof Person) || !PeopleUtil.isMe((Person) data);
		}
		return false;
	}
}
