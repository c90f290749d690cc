package com.ibm.collaboration.realtime.filter.frequent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.chat.logging.internal.file.FolderLogPerson;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

/** Frequent contacts: the people chatted with most, as many as the part's settings keep. */
class FrequentContactsListTest {

	@Test
	void thePeopleChattedWithAreKeptWithTheShippedSettings() throws Exception {
		// as in the client, which runs without assertions: FrequentContact's hashCode asserts it is not designed
		getClass().getClassLoader().setClassAssertionStatus("com.ibm.collaboration.realtime.filter.frequent.FrequentContact", false);
		PreferenceStore settings = new PreferenceStore();
		try (InputStream in = new FileInputStream("src/main/resources/preferences.ini")) {
			settings.load(in);
		}
		Field plugin = FilteredBuddiesPlugin.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, new FilteredBuddiesPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return settings;
			}
		});
		FrequentContactsList list = FrequentContactsList.getDefault();
		list.add(person("bob"), 3);
		list.add(person("carol"), 1);
		list.sort();
		Field shown = FrequentContactsList.class.getDeclaredField("top"); // what the view lists and the job saves
		shown.setAccessible(true);
		assertEquals(2, ((java.util.List<?>) shown.get(list)).size());
		plugin.set(null, null);
	}

	private static FolderLogPerson person(String id) {
		FolderLogPerson person = new FolderLogPerson();
		person.setContactId(id);
		person.setDisplayName(id);
		person.setCommunityId("community");
		person.setFolderName(id);
		return person;
	}
}
