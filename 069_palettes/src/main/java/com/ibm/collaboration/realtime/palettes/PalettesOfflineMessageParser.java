/*
 * Applies palette image substitution to offline messages: init loads the palettes, and parsing
 * returns the replaced text or, when replaceText yields null, the message as received.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.rtcadapter.offline.OfflineMessageParser;
import com.ibm.collaboration.realtime.servicehub.IInitializable;

public class PalettesOfflineMessageParser implements OfflineMessageParser, IInitializable {
	public void init() {
		ExPalettesPlugin.getDefault().getPalettesModel().loadPalettes();
	}

	public String parseOfflineMessage(String message) {

		String replacedText = PalettesMessageHandler.replaceText(message);
		return replacedText != null ? replacedText : message;
	}
}
