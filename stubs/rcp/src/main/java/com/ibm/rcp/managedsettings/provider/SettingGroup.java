// Stand-in for the platform layer's managed settings, written from the client's calls.
package com.ibm.rcp.managedsettings.provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The settings of one preference qualifier, as of one date. */
public class SettingGroup {

	/** One setting: a locked one is the administrator's; an unlocked one is a default the user may change. */
	public static class Setting {
		public final String name;
		public final String value;
		public final boolean locked;
		public final boolean overwriteUnlocked;

		Setting(String name, String value, boolean locked, boolean overwriteUnlocked) {
			this.name = name;
			this.value = value;
			this.locked = locked;
			this.overwriteUnlocked = overwriteUnlocked;
		}
	}

	private final String name;
	private final Date lastModified;
	private final List<Setting> settings = new ArrayList<Setting>();

	public SettingGroup(String name, Date lastModified) {
		this.name = name;
		this.lastModified = lastModified;
	}

	public String getName() {
		return name;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void add(String name, String value, boolean isLocked, boolean overwriteUnlocked) {
		settings.add(new Setting(name, value, isLocked, overwriteUnlocked));
	}

	public List<Setting> getSettings() {
		return settings;
	}
}
