package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The chat window plug-in: its settings, images and the controller of the open chat windows.
 * It is not a bundle activator; the first caller of getDefault makes it.
 */
public class ImChatPlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.chatwindow"; //$NON-NLS-1$

	/** Posted to put an alert line (with an optional action) into a chat window. */
	public static final MessageEventCode ChatAlertArea = new MessageEventCode("/chatwindow/alertarea"); //$NON-NLS-1$
	/** Posted to show a pop-up add-on in a chat window. */
	public static final MessageEventCode PopupAddon = new MessageEventCode("/chatwindow/popupaddon"); //$NON-NLS-1$
	/** Posted to put an object into a chat window's send area. */
	public static final MessageEventCode EmbedObject = new MessageEventCode("/chatwindow/embedobject"); //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(ImChatPlugin.class.getName());

	private static ImChatPlugin plugin;

	private final ImChatController _controller = new ImChatController();
	private final Map<String, Image> _images = new HashMap<String, Image>();
	private IPreferenceStore _store;

	public static synchronized ImChatPlugin getDefault() {
		if (plugin == null) {
			plugin = new ImChatPlugin();
		}
		return plugin;
	}

	public ImChatController getImChatController() {
		return _controller;
	}

	/** The open chat window of the conversation, or null. */
	public static ImChatWindowHandler getChatWindow(String conversationId) {
		return getDefault().getImChatController().getChatWindow(conversationId);
	}

	/** The open chat window whose meeting place has the id, or null. */
	public static ImChatWindowHandler getChatWindowFromPlaceID(String placeId) {
		return getDefault().getImChatController().getChatWindowFromPlaceID(placeId);
	}

	public static boolean enableNwayTranscriptHistory() {
		return getDefault().getPrefAsBoolean(ChatWindowPreferences.PREF_ENABLE_NWAY_TRANSCRIPT_HISTORY);
	}

	/** The bundle the chat window's classes came from; null outside the platform. */
	public Bundle getBundle() {
		return FrameworkUtil.getBundle(ImChatPlugin.class);
	}

	public synchronized IPreferenceStore getPreferenceStore() {
		if (_store == null) {
			// outside the platform (tests) the settings live in memory only
			_store = Platform.isRunning() ? new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID)
					: new PreferenceStore();
			_store.setDefault("showemoticons", true); // emoticon shortcuts turn into pictures //$NON-NLS-1$
		}
		return _store;
	}

	public boolean getPrefAsBoolean(String key) {
		return getPreferenceStore().getBoolean(key);
	}

	public int getPrefAsInt(String key) {
		return getPreferenceStore().getInt(key);
	}

	public void savePluginPreferences() {
		try {
			((IPersistentPreferenceStore) getPreferenceStore()).save();
		} catch (IOException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public boolean isPrintEnable() {
		return getPrefAsBoolean(ChatWindowPreferences.PREF_PRINT_ENABLED);
	}

	public boolean isKeepUICollapsedSavedInChatRoom() {
		return getPrefAsBoolean(ChatWindowPreferences.PREF_KEEP_UI_COLLAPSED_IN_CHAT_ROOM);
	}

	/** An image shipped with the plug-in at the path; null when there is none. */
	public synchronized Image getImage(String path) {
		Image image = _images.get(path);
		if (image == null) {
			URL url = ImChatPlugin.class.getClassLoader().getResource(path);
			if (url == null) {
				return null;
			}
			image = ImageDescriptor.createFromURL(url).createImage(false);
			if (image != null) {
				_images.put(path, image);
			}
		}
		return image;
	}

	/** Raises every open chat window. */
	public void bringUpAllChats() {
		ImChatWindowHandler[] handlers = _controller.getChatWindows();
		for (int i = 0; i < handlers.length; i++) {
			handlers[i].bringToFront();
		}
	}
}
