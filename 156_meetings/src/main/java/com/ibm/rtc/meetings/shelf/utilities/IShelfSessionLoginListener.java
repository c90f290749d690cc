/*
 * Single callback reporting whether a shelf session login succeeded.
 */
package com.ibm.rtc.meetings.shelf.utilities;

public interface IShelfSessionLoginListener {
	public void login(boolean success);
}
