package com.ibm.rtc.meetings.core.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents of one type in the room library.
 */
public class ContentGroup {

	private final String type;
	private final List<Content> contents = new ArrayList<Content>();

	public ContentGroup(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/** The content types this group holds: its own. */
	public List<String> getSupportedTypes() {
		List<String> types = new ArrayList<String>();
		types.add(type);
		return types;
	}

	public synchronized void addContent(Content content) {
		if (!contents.contains(content)) {
			contents.add(content);
		}
	}

	public synchronized void removeContent(Content content) {
		contents.remove(content);
	}

	public synchronized Content[] getContentArray() {
		return contents.toArray(new Content[contents.size()]);
	}
}
