/*
 * Empty Action subclass that adds no behavior of its own.
 */
package com.ibm.rtc.meetings.polling.actions;

import org.eclipse.jface.action.Action;

public class LibraryPollingAction extends Action {
}
