package com.ibm.collaboration.realtime.people.ui;

import com.ibm.collaboration.realtime.people.Person;

public interface UserDataProviderExt {
	/**
	 * Return the photo url of the person. The listener is used to report the
	 * url when it is not yet known.
	 */
	String getPhotoUrl(Person person, UserDataListener listener);

	/**
	 * Counterpart to getPhotoUrl; takes the same person and listener pair.
	 */
	void close(Person person, UserDataListener listener);
}
