/*
 * Declares an empty class in this package, with no fields or methods.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

public class VideoPreview {
}
