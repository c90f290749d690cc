package com.ibm.collaboration.realtime.webkit.message;

/** Tells whether the chat partner can show rich text. */
public interface ImRichTextMessage extends ImMessage {
	public boolean isRichText();
}
