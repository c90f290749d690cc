/*
 * Empty class with no fields or methods.
 */
package com.ibm.rtc.meetings.polling.actions;

public class ButtonArea {
}
