/*
 * Checks the chat history plug-in's default folders and how its root location is stored and read
 * back, with user.home pointed at a temporary folder. A subclass of the plug-in hands out an
 * in-memory PreferenceStore, and the tests read defaults and values back from that store. setUp
 * swaps user.home before it makes the plug-in, and tearDown puts the old value back, so each test
 * sees its own home.
 */
package com.ibm.collaboration.realtime.chat.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.collaboration.realtime.chat.logging.internal.file.FileLoggingPreferencesInitializer;

/**
 * The chat history plug-in's settings: where transcripts go by default and how the history
 * folder is stored relative to the user's home.
 */
public class ChatLoggingApiPluginTest
{
	static class Plugin extends ChatLoggingApiPlugin
	{
		final PreferenceStore store = new PreferenceStore();

		public IPreferenceStore getPreferenceStore()
		{
			return store;
		}
	}

	@TempDir
	Path home;
	String oldHome;
	Plugin plugin;

	@BeforeEach
	void setUp()
	{
		oldHome = System.getProperty("user.home");
		// Set before the plug-in is made, so the defaults and each ${user.home} below resolve to
		// the temporary folder.
		System.setProperty("user.home", home.toString());
		plugin = new Plugin();
	}

	@AfterEach
	void tearDown()
	{
		System.setProperty("user.home", oldHome);
	}

	/** Outside the platform, saving the plug-in's preferences fails after a default is set. */
	void initialize()
	{
		// The exception is swallowed so the test goes on with whatever defaults reached the store
		// before it.
		try {
			new FileLoggingPreferencesInitializer().initializeDefaultPreferences();
		} catch (AssertionFailedException notInPlatform) {
		}
	}

	@Test
	void defaultFoldersLieUnderTheUsersHome()
	{
		initialize();
		assertEquals(home + File.separator + "Documents" + File.separator + ChatLoggingPreferences.DEFAULT_TRASCRIPT_ROOT_DIR_NAME,
				plugin.store.getDefaultString(ChatLoggingPreferences.PREF_ROOT_LOCATION));

		// a preset save folder under ${user.home} is kept when it exists, else Documents/SavedChats
		plugin.store.setDefault(ChatLoggingPreferences.PREF_SAVE_FILE_LOCATION, "${user.home}" + File.separator + "Chats");
		// Chats does not exist yet under the temporary home, so the expected result is
		// home/Documents/SavedChats.
		initialize();
		assertEquals(home + File.separator + "Documents" + File.separator + "SavedChats",
				plugin.store.getDefaultString(ChatLoggingPreferences.PREF_SAVE_FILE_LOCATION));
		// Once the folder exists, the third run keeps the preset, with ${user.home} expanded to
		// home/Chats.
		assertTrue(new File(home.toFile(), "Chats").mkdir());
		plugin.store.setDefault(ChatLoggingPreferences.PREF_SAVE_FILE_LOCATION, "${user.home}" + File.separator + "Chats");
		initialize();
		assertEquals(home + File.separator + "Chats", plugin.store.getDefaultString(ChatLoggingPreferences.PREF_SAVE_FILE_LOCATION));
	}

	@Test
	void historyFolderIsStoredRelativeToHome()
	{
		String folder = home + File.separator + "history";
		plugin.setRootLocation(folder);
		// For example, home/history is stored as ${user.home}/history and comes back out of
		// getRootLocation as home/history.
		assertEquals("${user.home}" + File.separator + "history", plugin.store.getString(ChatLoggingPreferences.PREF_ROOT_LOCATION));
		assertEquals(folder, plugin.getRootLocation(false));
	}

	@Test
	void historyFolderNamedByAVariableAloneIsResolved()
	{
		String folder = home + File.separator + "transcripts";
		System.setProperty("chat.history.test.root", folder);
		try {
			// Even with a space before the variable, getRootLocation gives the property's folder.
			plugin.store.setValue(ChatLoggingPreferences.PREF_ROOT_LOCATION, " ${chat.history.test.root}");
			assertEquals(folder, plugin.getRootLocation(false));
		} finally {
			// Cleared in finally so later tests never see the property.
			System.clearProperty("chat.history.test.root");
		}
	}
}
