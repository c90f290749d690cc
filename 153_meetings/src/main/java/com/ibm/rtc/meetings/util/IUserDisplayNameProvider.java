package com.ibm.rtc.meetings.util;

/**
 * Interface to convert an <code>userId </code> to its display name
 *
 */
public interface IUserDisplayNameProvider {
public abstract String getDisplayNameForUser(final String userId);
}
