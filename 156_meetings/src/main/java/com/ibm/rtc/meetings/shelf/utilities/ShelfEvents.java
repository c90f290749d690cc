/*
 * Declares ShelfEvents, an empty class in the shelf utilities package.
 */
package com.ibm.rtc.meetings.shelf.utilities;

public class ShelfEvents {
}
