/*
 * Checked exception carrying a text reason for a failed migration.
 */
package com.ibm.esupport.migration.prefs;

public class MigratePrefsException extends Exception {
	private static final long serialVersionUID = 1L;

	public MigratePrefsException(String reason){
		super(reason);
	}
	
}
