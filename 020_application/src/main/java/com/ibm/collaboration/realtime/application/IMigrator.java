package com.ibm.collaboration.realtime.application;

import java.io.File;

/**
 * A migrator registered on the <code>migrator</code> extension point: it writes the settings of
 * an older client into the community and contact-list files of the new workspace.
 */
public interface IMigrator {

	public void setSametimeDataFile(File file);

	public void setBuddyListDataFile(File file);

	/**
	 * @return true when the old settings were migrated; later migrators are then not asked
	 */
	public boolean migrate();
}
