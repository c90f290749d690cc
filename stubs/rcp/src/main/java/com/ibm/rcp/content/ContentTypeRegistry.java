// Stand-in for the platform's content-type layer (types of recognised content, enabled or
// disabled by the user); the layer is absent here.
package com.ibm.rcp.content;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps who listens for content types being enabled or disabled. */
public class ContentTypeRegistry {

	private static final ContentTypeRegistry instance = new ContentTypeRegistry();

	private final List<IContentEnablementListener> listeners = new CopyOnWriteArrayList<IContentEnablementListener>();

	public static ContentTypeRegistry getDefault() {
		return instance;
	}

	public void addEnablementListener(IContentEnablementListener listener) {
		listeners.add(listener);
	}
}
