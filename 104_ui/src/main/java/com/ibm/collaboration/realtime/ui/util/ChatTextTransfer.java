/*
 * Carries chat markup strings on the clipboard as UTF-8 bytes under its own registered type name,
 * through one shared instance; anything that isn't a String is not written.
 */
package com.ibm.collaboration.realtime.ui.util;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Clipboard transfer of chat text: a String of chat markup (HTML fragments such as an img tag).
 */
public class ChatTextTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.ibm.collaboration.realtime.chatText"; //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final ChatTextTransfer instance = new ChatTextTransfer();

	private ChatTextTransfer() {
	}

	public static ChatTextTransfer getInstance() {
		return instance;
	}

	protected void javaToNative(Object object, TransferData transferData) {
		// Other objects or unsupported data types write nothing and raise no error.
		if (object instanceof String && isSupportedType(transferData))
			super.javaToNative(((String) object).getBytes(StandardCharsets.UTF_8), transferData);
	}

	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		// Decoding with the same charset used for writing keeps non-ASCII characters intact across
		// copy and paste.
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected boolean validate(Object object) {
		return object instanceof String;
	}
}
