/*
 * Wraps a message handler in a pre-callback; the no-argument form supplies a new
 * PalettesMessageHandler, so messages reach palette substitution.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MessageHandlerPreCallback;

public class PalettesMessageCallback extends MessageHandlerPreCallback {
	public PalettesMessageCallback(MessageHandler handler) {
		super(handler);
	}
	public PalettesMessageCallback() {
		super(new PalettesMessageHandler());
	}
}
