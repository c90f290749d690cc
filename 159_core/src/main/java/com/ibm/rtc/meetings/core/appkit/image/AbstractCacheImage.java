/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ibm.rtc.meetings.core.appkit.image;

public class AbstractCacheImage {
}
